package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.utils.ByteUtils;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

/**
 * This class represents a response from the Landi device, with response code and data if present.
 */
public final class LandiResponse
{
    public static final String TAG = "LandiResponse";

    public String responseCode;//Last 2 bytes of the response in hexadecimal string format, e.g. 9000 on success.
    public String data; //Response data. If present, it's in hexadecimal string format. Otherwise, it's null.
    public byte[] dataBytes; //Response data. If present, it's a byte[]. Otherwise, it's null.

    /**
     * Rejects null or fewer than two bytes. The last two bytes are always the status; any bytes
     * before them are the data. For example, four raw bytes give two data bytes and a two-byte
     * code.
     */
    public LandiResponse(byte[] rawData) throws InvalidResponseException
    {
        byte[] dataBuffer = rawData;
        if (dataBuffer == null || dataBuffer.length < 2)
        {
            LogUtils.write(TAG, "");
            throw new InvalidResponseException("Invalid data");
        }
        byte[] stateBytes = new byte[2];

        // With exactly two bytes there is no payload, so data and dataBytes stay null.
        if (dataBuffer.length > 2)
        {
            this.dataBytes = new byte[dataBuffer.length - 2];
            System.arraycopy(dataBuffer, 0, this.dataBytes, 0, dataBuffer.length - 2);
            this.data = ByteUtils.byteArray2HexString(this.dataBytes);
        }
        stateBytes[0] = dataBuffer[dataBuffer.length - 2];
        stateBytes[1] = dataBuffer[dataBuffer.length - 1];
        this.responseCode = ByteUtils.byteArray2HexString(stateBytes);
    }

    public String getData()
    {
        return data;
    }

    public byte[] getDataBytes()
    {
        return dataBytes;
    }

    public ErrorCode getErrorCode()
    {
        return ErrorCode.getEnum(getResponseCode());
    }

    public String getResponseCode()
    {
        return responseCode;
    }

    /**
     * Only 9000 counts as success and 63F2 as suspended. Every other code, including an
     * unrecognised one, is Error.
     */
    public ResponseCode responseCode()
    {
        if ("9000".equals(getResponseCode()))
            return ResponseCode.Success;

        if ("63F2".equals(getResponseCode()))
            return ResponseCode.Suspended;

        return ResponseCode.Error;
    }
}
