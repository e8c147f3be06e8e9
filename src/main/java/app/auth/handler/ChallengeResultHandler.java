/*
 * Callback interface that receives a string value together with a challenge result.
 */
package app.auth.handler;

import app.sdk.core.data.ChallengeResult;
import app.sdk.protocol.message.callback.Callback;

public interface ChallengeResultHandler extends Callback {
    void handle(String value, ChallengeResult result);
}
