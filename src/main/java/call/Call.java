package call;

/**
 * A call made by app.call.CallManager.create from a Request; CallManager names no members of
 * either type.
 */
public interface Call {

    interface Request {
    }
}
