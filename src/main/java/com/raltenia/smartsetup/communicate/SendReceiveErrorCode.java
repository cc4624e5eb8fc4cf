/*
 * Pairs each outcome of a send/receive exchange with the SetupBox with a numeric code and a string
 * resource id for its message, and only the resource id is exposed.
 */
package com.raltenia.smartsetup.communicate;

import com.raltenia.smartsetuplibrary.R;

public enum SendReceiveErrorCode {

    SEND_RECEIVE_SUCCESSFUL(0, R.string.MSG_UPDATE_SUCCESSFUL),
    ERROR_SENDING_DATA_TO_SETUP_BOX(1001, R.string.MSG_SEND_FAIL),
    TIMEOUT_RECEIVING_RESPONSE(1002, R.string.MSG_RECEIVE_FAIL),
    INVALID_RESPONSE_DATA_FORMAT(1003, R.string.MSG_INVALID_RESPONSE_DATA_FORMAT),
    /**
     * The checksum and header failures reuse the invalid-format message, so callers that show only
     * the message cannot tell these three cases apart; the numeric code still differs.
     */
    INCORRECT_RESPONSE_DATA_CHECKSUM(1004, R.string.MSG_INVALID_RESPONSE_DATA_FORMAT),
    INCORRECT_RESPONSE_HEADER(1005, R.string.MSG_INVALID_RESPONSE_DATA_FORMAT);

    int code;
    int messageId;

    SendReceiveErrorCode(int code, int messageId) {
        this.code = code;
        this.messageId = messageId;
    }

    public int getMessageId() {
        return messageId;
    }
}
