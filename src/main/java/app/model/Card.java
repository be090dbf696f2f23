package app.model;

import app.deposits.data.DepositRequest;

/**
 * Verify result: the "response.value" of GET gs?code=, the verified request as the server now
 * holds it (the same JSON as a row of the request lists). No caller reads its members.
 */
public class Card extends DepositRequest {
}
