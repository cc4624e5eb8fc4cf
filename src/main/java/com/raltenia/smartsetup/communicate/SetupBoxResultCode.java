package com.raltenia.smartsetup.communicate;

import com.raltenia.smartsetuplibrary.R;

/**
 * Result that the setup box reports in its reply. The code field holds the reply's result number
 * and messageId the string resource shown to the user.
 */
public enum SetupBoxResultCode {

    /**
     * No result number was read; -1 matches no reply byte.
     */
    UNKNOWN(-1, R.string.MSG_INVALID_RESPONSE_DATA_FORMAT),
    UDPATE_CYCLE_COMPUTER_SUCCESSFUL(0, R.string.MSG_UPDATE_SUCCESSFUL),
    UDPATE_CYCLE_COMPUTER_UNSUCCESSFUL(1, R.string.MSG_UPDATE_FAIL),
    NO_CYCLE_COMPUTER_CONNECTED(2, R.string.MSG_NO_CYCLE_COMPUTER_ATTACHED_TO_SETUP_BOX),
    INVALID_CYCLE_COMPUTER_DATA(3, R.string.MSG_UPDATE_FAIL);

    int code;
    int messageId;

    SetupBoxResultCode(int code, int messageId) {
        this.code = code;
        this.messageId = messageId;
    }

    public int getCode() {
        return code;
    }

    public int getMessageId() {
        return messageId;
    }
}
