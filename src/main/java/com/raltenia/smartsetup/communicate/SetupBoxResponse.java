/*
 * Turns a SetupBox reply into a SendReceiveErrorCode and a SetupBoxResultCode. One constructor
 * records a communication failure. The other parses a six-byte frame that may arrive as raw bytes
 * or as ASCII hex text. It reads header, opcode, version, device id, result number and checksum in
 * that fixed order. It then checks the checksum before the header. The private setup* builders
 * produce short or six-byte frames in the same layout, with a chosen header, result code and a
 * correct or deliberately wrong checksum.
 */
package com.raltenia.smartsetup.communicate;

import com.raltenia.smartsetup.helper.Util;

public class SetupBoxResponse {

    private static final boolean TEST_USING_HARD_CODED_RESPONSE_DATA = false;
    /**
     * Six bytes: header, opcode, version, device id, result number and checksum.
     */
    private static final int EXPECTED_RESPONSE_DATA_LENGTH = 6;

    protected final String TAG = getClass().getSimpleName();

    /*--------------------------------*
	 * INSTANCE MEMBERS
	 *--------------------------------*/

    private SendReceiveErrorCode errorCode;

    /**
     * Must be 0x5A - Correct response will have header 0x5A
     */
    private int header;

    /**
     * The OPCODE requested
     */
    private int operationCode;

    /**
     * The version of the message
     */
    private int versionNumber;

    private int deviceId;

    /**
     * Raw result byte; the constructor maps it onto resultCode only when the frame passes both
     * checks.
     */
    private int resultNum;

    /**
     * Sum modulo 256 of message bytes 1 - 4 - allows the other device to do data
     * integrity check
     */
    private int checksum;

    /**
     * Stays null when the communication-error constructor is used; the parsing constructor always
     * sets it, to UNKNOWN at least.
     */
    private SetupBoxResultCode resultCode;

    /*--------------------------------*
	 * INSTANCE METHODS
	 *--------------------------------*/

    /**
     * For communication errors
     */
    public SetupBoxResponse(SendReceiveErrorCode errorCode) {
        // resultCode is left null here, so callers must check the error code before reading the
        // result.
        this.errorCode = errorCode;
    }

    /**
     * For SetupBox responses
     */
    public SetupBoxResponse(byte[] responseBuffer, int bytesReceived) {

        // These defaults are what every early return below leaves behind, so a short or
        // unrecognised reply reports an invalid format with an UNKNOWN result.
        errorCode = SendReceiveErrorCode.INVALID_RESPONSE_DATA_FORMAT;
        resultCode = SetupBoxResultCode.UNKNOWN;

        // Checked against the raw byte count, before any hex decoding, so hex text needs the
        // longer check below as well.
        if (bytesReceived < EXPECTED_RESPONSE_DATA_LENGTH) {
            return;
        }

        // The response may arrive either as raw binary or as a hex string starting with "5a"
        byte[] responseData = null;

        // Hex text needs 12 characters, two per frame byte; both lower and upper case 'a' are
        // accepted in the second character.
        if (bytesReceived >= 12 && responseBuffer[0] == 0x35 &&
                (responseBuffer[1] == 0x61 || responseBuffer[1] == 0x41)) {   // "5a"

            responseData = Util.hexString2ByteArray(responseBuffer, bytesReceived);

            // A decoded frame that is too short is dropped; the binary test below then fails too,
            // because byte 0 is the character '5', so the reply ends as an invalid format.
            if (responseData != null && responseData.length < EXPECTED_RESPONSE_DATA_LENGTH) {
                responseData = null;
            }
        }

        // Raw binary must start with the 0x5A header byte itself; only the received length is
        // copied.
        if (responseData == null && responseBuffer[0] == 0x5a) {
            responseData = cloneData(responseBuffer, bytesReceived);
        }

        if (responseData == null) {
            return;
        }

        int index = 0;

        // The header is read but kept out of the checksum, which covers bytes 1 to 4 only.
        header = byte2Int(responseData[index++]);
        log1Byte(header, "header");

        operationCode = byte2Int(responseData[index++]);
        log1Byte(operationCode, "operationCode");

        // Example: opcode 1, version 1, device 1 and result 2 give 5, so the checksum byte must be
        // 5.
        int recalculatedChecksum = 0;
        recalculatedChecksum += operationCode;

        versionNumber = byte2Int(responseData[index++]);
        log1Byte(versionNumber, "versionNumber");
        recalculatedChecksum += versionNumber;

        deviceId = byte2Int(responseData[index++]);
        log1Byte(deviceId, "deviceId");
        recalculatedChecksum += deviceId;

        resultNum = byte2Int(responseData[index++]);
        log1Byte(resultNum, "resultNum");
        recalculatedChecksum += resultNum;
        checksum = byte2Int(responseData[index++]);
        log1Byte(checksum, "checksum");
        // At most 4 × 255 = 1020 before the modulo, so the int cannot overflow.
        recalculatedChecksum %= 256;

        // Checksum is tested first, so a frame with both a bad checksum and a bad header reports
        // the checksum error.
        if (recalculatedChecksum != checksum) {
            errorCode = SendReceiveErrorCode.INCORRECT_RESPONSE_DATA_CHECKSUM;
        } else if (header != 0x5a) {
            errorCode = SendReceiveErrorCode.INVALID_RESPONSE_DATA_FORMAT;
        } else {
            errorCode = SendReceiveErrorCode.SEND_RECEIVE_SUCCESSFUL;
            // Any result number other than the two recognised codes becomes
            // UDPATE_CYCLE_COMPUTER_UNSUCCESSFUL.
            if (resultNum == SetupBoxResultCode.UDPATE_CYCLE_COMPUTER_SUCCESSFUL.getCode()) {
                resultCode = SetupBoxResultCode.UDPATE_CYCLE_COMPUTER_SUCCESSFUL;
            } else if (resultNum == SetupBoxResultCode.NO_CYCLE_COMPUTER_CONNECTED.getCode()) {
                resultCode = SetupBoxResultCode.NO_CYCLE_COMPUTER_CONNECTED;
            } else {
                resultCode = SetupBoxResultCode.UDPATE_CYCLE_COMPUTER_UNSUCCESSFUL;
            }
        }
    }

    private void log1Byte(int d, String msg) {
    }

    /**
     * Byte is treated as signed in Java, and value is -128 to 127. But unsigned
     * byte is 0 - 255, so this method converts the signed value of byte to the
     * unsigned range.
     */
    private int byte2Int(byte d) {
        // Example: byte 0xFF is -1 as a Java byte, and -1 + 256 gives 255.
        int res = d;
        if (res < 0) {
            res += 256;
        }
        return res;
    }

    public SendReceiveErrorCode getErrorCode() {
        return errorCode;
    }

    public SetupBoxResultCode getResultCode() {
        return resultCode;
    }


    /**
     * Copies the first len bytes; len must not exceed the source length or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private byte[] cloneData(byte[] responseData, int len) {

        byte[] res = new byte[len];
        for (int i = 0; i < len; i++) {
            res[i] = responseData[i];
        }
        return res;
    }


    /**
     * One zero byte, which stops parsing at the length check.
     */
    private byte[] setupVeryShortResponse() {
        byte[] res = new byte[1];
        return res;
    }


    /**
     * Five zero bytes, one short of the frame length.
     */
    private byte[] setupShortResponse() {
        byte[] res = new byte[5];
        return res;
    }

    private byte[] setupInvalidChecksumResponse() {
        return setupDummyResponse(0x5a, SetupBoxResultCode.UDPATE_CYCLE_COMPUTER_SUCCESSFUL, false);
    }

    private byte[] setupInvalidHeaderResponse() {
        return setupDummyResponse(0xff, SetupBoxResultCode.UDPATE_CYCLE_COMPUTER_SUCCESSFUL, true);
    }

    private byte[] setupNoCycleComputerResponse() {
        return setupDummyResponse(0x5a, SetupBoxResultCode.NO_CYCLE_COMPUTER_CONNECTED, true);
    }

    private byte[] setupInvalidCycleComputerSettingsResponse() {
        return setupDummyResponse(0x5a, SetupBoxResultCode.INVALID_CYCLE_COMPUTER_DATA, true);
    }

    private byte[] setupUpdateCycleComputerErrorResponse() {
        return setupDummyResponse(0x5a, SetupBoxResultCode.UDPATE_CYCLE_COMPUTER_UNSUCCESSFUL, true);
    }

    private byte[] setupUpdateCycleComputerSuccessfulResponse() {
        return setupDummyResponse(0x5a, SetupBoxResultCode.UDPATE_CYCLE_COMPUTER_SUCCESSFUL, true);
    }


    /**
     * Writes opcode, version and device id as 1, so a correct checksum is 3 plus the result code,
     * modulo 256. With wantCorrectCheckSum false it is one higher, which fails the comparison in
     * the constructor.
     */
    private byte[] setupDummyResponse(int header, SetupBoxResultCode resultCode, boolean wantCorrectCheckSum) {
        int ENOUGH_LENGTH = 6;
        byte[] res = new byte[ENOUGH_LENGTH];
        int index = 0;

        res[index++] = (byte) header;
        res[index++] = 1;
        res[index++] = 1;
        res[index++] = 1;
        res[index++] = (byte) resultCode.getCode();

        int chk = 0;
        for (int i = 1; i <= 4; i++) {
            // Bytes are read as signed values, so negatives are shifted back into 0–255 as
            // byte2Int does.
            int n = res[i];
            if (n < 0) {
                n += 256;
            }
            chk += n;
        }

        if (!wantCorrectCheckSum) {
            chk += 1;
        }

        res[index++] = (byte) (chk % 256);

        return res;
    }
}
