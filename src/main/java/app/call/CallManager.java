/*
 * Creates calls from requests, then queues or cancels created calls.
 */
package app.call;

import call.Call;

public interface CallManager {
   Call create(Call.Request request);

   void enqueue(Call call);

   void cancel(Call call);
}
