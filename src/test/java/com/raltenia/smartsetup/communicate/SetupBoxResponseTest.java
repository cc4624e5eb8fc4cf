/*
 * Unit tests of SetupBoxResponse, which parses the box's six-byte reply. The reply holds header
 * 0x5a, three echoed bytes, a result number and a checksum, which is the sum of bytes 1 to 4
 * modulo 256. The parser gets a 1024-byte buffer and the count of bytes read, as a socket read
 * would give them. The tests check the mapping of result numbers, replies sent as hex text,
 * replies that are too short or missing, and checksum and header errors.
 */
package com.raltenia.smartsetup.communicate;

import static org.junit.Assert.assertEquals;

import com.raltenia.smartsetuplibrary.R;

import org.junit.Test;

public class SetupBoxResponseTest {

    /** A reply with the given header and result number and a correct checksum, as the box sends it. */
    private static byte[] reply(int header, int result) {
        // The checksum is 1 + 1 + 1 + result; for example, result 2 gives 5.
        return new byte[] {(byte) header, 1, 1, 1, (byte) result, (byte) (3 + result)};
    }

    private static SetupBoxResponse parse(byte[] data) {
        // Copies the bytes into a larger buffer and passes the real length, so the parser must
        // rely on the count and not on the array size.
        byte[] buffer = new byte[1024];
        System.arraycopy(data, 0, buffer, 0, data.length);
        return new SetupBoxResponse(buffer, data.length);
    }

    @Test
    public void eachResultNumberGivesItsResult() {
        assertEquals(SetupBoxResultCode.UDPATE_CYCLE_COMPUTER_SUCCESSFUL, parse(reply(0x5a, 0)).getResultCode());
        assertEquals(SetupBoxResultCode.UDPATE_CYCLE_COMPUTER_UNSUCCESSFUL, parse(reply(0x5a, 1)).getResultCode());
        assertEquals(SetupBoxResultCode.NO_CYCLE_COMPUTER_CONNECTED, parse(reply(0x5a, 2)).getResultCode());
        // Result 3 maps to "unsuccessful", the same as 1.
        assertEquals(SetupBoxResultCode.UDPATE_CYCLE_COMPUTER_UNSUCCESSFUL, parse(reply(0x5a, 3)).getResultCode());
        assertEquals(SendReceiveErrorCode.SEND_RECEIVE_SUCCESSFUL, parse(reply(0x5a, 2)).getErrorCode());
    }

    @Test
    public void hexTextRepliesAreReadLikeBinaryOnes() {
        // The hex text of reply(0x5a, 2), with checksum 05.
        SetupBoxResponse lower = parse("5a0101010205".getBytes());
        assertEquals(SendReceiveErrorCode.SEND_RECEIVE_SUCCESSFUL, lower.getErrorCode());
        assertEquals(SetupBoxResultCode.NO_CYCLE_COMPUTER_CONNECTED, lower.getResultCode());
        // Upper-case digits and a space are accepted too; here the result is 00 and the checksum
        // is 03.
        assertEquals(SetupBoxResultCode.UDPATE_CYCLE_COMPUTER_SUCCESSFUL, parse("5A01 0101 0003".getBytes()).getResultCode());
    }

    @Test
    public void shortOrMissingRepliesAreInvalid() {
        // Covers no bytes, five bytes with no checksum, and the same five bytes as ten hex digits.
        for (byte[] data : new byte[][] {new byte[0], {0x5a, 1, 1, 1, 0}, "5a01010100".getBytes()}) {
            SetupBoxResponse response = parse(data);
            assertEquals(SendReceiveErrorCode.INVALID_RESPONSE_DATA_FORMAT, response.getErrorCode());
            assertEquals(SetupBoxResultCode.UNKNOWN, response.getResultCode());
        }
        // A count of -1, which a read returns at end of stream, is treated as invalid data.
        assertEquals(SendReceiveErrorCode.INVALID_RESPONSE_DATA_FORMAT, new SetupBoxResponse(new byte[1024], -1).getErrorCode());
    }

    @Test
    public void aBadChecksumOrHeaderIsReported() {
        byte[] badChecksum = reply(0x5a, 0);
        badChecksum[5]++;
        assertEquals(SendReceiveErrorCode.INCORRECT_RESPONSE_DATA_CHECKSUM, parse(badChecksum).getErrorCode());
        // A checksum error has its own code but shows the same message as a format error.
        assertEquals(R.string.MSG_INVALID_RESPONSE_DATA_FORMAT, parse(badChecksum).getErrorCode().getMessageId());

        byte[] badHeader = reply(0x5a, 0);
        badHeader[0] = 0x55;
        assertEquals(SendReceiveErrorCode.INVALID_RESPONSE_DATA_FORMAT, parse(badHeader).getErrorCode());

        // 200 + 100 + 1 + 0 = 301, and 301 mod 256 = 45.
        byte[] wrapped = {0x5a, (byte) 200, 100, 1, 0, 45};
        assertEquals("the checksum wraps at 256", SendReceiveErrorCode.SEND_RECEIVE_SUCCESSFUL, parse(wrapped).getErrorCode());
    }
}
