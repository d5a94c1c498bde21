/*
 * Static conversions between hex text, bytes and printable characters, plus 3DES-CBC decryption.
 * Format and range checks report failure by returning null, except decrypt3Des, which returns an
 * empty array. toHexRange copies a slice out and hands it to toHex.
 */
package unnamed;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils
{
    /**
     * Strips spaces, then reads two characters per byte, high nibble first, so "1A 2b" becomes
     * {0x1A, 0x2B} because (1<<4)+10 = 26. An odd length or any non-hex character gives null.
     */
    public static byte[] hexToBytes(String s)
    {
        if(s == null)
        {
            return null;
        }
        s = s.replaceAll(" ", "");
        if(s.length() % 2 != 0)
        {
            return null;
        }
        byte result[] = new byte[s.length() / 2];
        for(int i = 0; i < s.length() / 2; i++)
        {
            char c = s.charAt(i * 2);
            char c1 = s.charAt(i * 2 + 1);
            byte high = hexCharToNibble(c);
            byte low = hexCharToNibble(c1);
            if(high < 0 || low < 0)
            {
                return null;
            }
            result[i] = (byte)((high << 4) + low);
        }

        return result;
    }

    /**
     * Subtracts the ASCII code of '0', 'a' or 'A' (48, 97, 65) to reach 0..15. Any other character
     * gives -1, which hexToBytes rejects.
     */
    public static byte hexCharToNibble(char c)
    {
        if(c >= '0' && c <= '9')
        {
            return (byte)(c - 48);
        }
        if(c >= 'a' && c <= 'f')
        {
            return (byte)((c - 97) + 10);
        }
        if(c >= 'A' && c <= 'F')
        {
            return (byte)((c - 65) + 10);
        } else
        {
            return -1;
        }
    }

    /**
     * Reads j bytes from offset i and keeps only bytes above zero, so 0x00 and every byte from
     * 0x80 up are dropped. For example, {0x41, 0x00, 0x42} with i=0 and j=3 gives "AB". Null,
     * empty, or a range running past the end gives null.
     */
    public static String bytesToAscii(byte bytes[], int i, int j)
    {
        if(bytes == null || bytes.length == 0)
        {
            return null;
        }
        if(j + i > bytes.length)
        {
            return null;
        }
        String s = new String();
        for(int k = i; k < j + i; k++)
        {
            if(bytes[k] > 0)
            {
                s = (new StringBuilder(String.valueOf(s))).append((char)bytes[k]).toString();
            }
        }

        return s;
    }

    /**
     * Uses DESede/CBC/NoPadding with an IV of eight zero bytes. The key needs at least 16 bytes,
     * or the copies below throw an exception that is not caught here. A null or empty key or data,
     * or any caught crypto exception, returns an empty array.
     */
    public static byte[] decrypt3Des(byte key[], byte data[])
    {
        try
        {
        	if(key != null && key.length != 0)
        	{
        		if(data != null && data.length != 0)
        		{
                    // zero-pad the data up to a whole number of 8-byte blocks
                    if(data.length % 8 != 0)
                    {
                        // 13 bytes becomes ceil(13/8)*8 = 16, with the last 3 bytes zero;
                        // NoPadding would reject a partial block.
                        byte[] padded = new byte[(int)Math.ceil((double)data.length / (double)8) * 8];
                        System.arraycopy(data, 0, padded, 0, data.length);
                        data = padded;
                    }
                    // 24-byte key built as K1 K2 K1 from the first 16 key bytes
                    byte keyBytes[] = new byte[24];
                    System.arraycopy(key, 0, keyBytes, 0, 16);
                    System.arraycopy(key, 0, keyBytes, 16, 8);
                    byte[] iv = new byte[8];
                    IvParameterSpec ivparameterspec = new IvParameterSpec(iv);
                    SecretKeySpec secretkeyspec = new SecretKeySpec(keyBytes, "DESede");
                    Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
                    // 2 is Cipher.DECRYPT_MODE.
                    cipher.init(2, secretkeyspec, ivparameterspec);
                    return cipher.doFinal(data);
        			
        		}else
        		{
        			return new byte [0];
        		}
        	}else
        	{
        		return new byte [0];
        	}
        	
        	
        }
        catch(InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch(NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch(IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        catch(BadPaddingException e)
        {
            e.printStackTrace();
        }
        catch(InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }
        return new byte [0];
    }

    public static boolean isEmpty(CharSequence charsequence)
    {
        return charsequence == null || charsequence.length() == 0;
    }

    /**
     * Writes two lowercase hex digits per byte. OR-ing 0x100 forces three digits, which
     * substring(1) trims, so 5 gives "105" then "05", and -1 gives "1ff" then "ff".
     */
    public static String toHex(byte bytes[])
    {
        if(bytes == null)
        {
            return null;
        }
        StringBuilder stringbuilder = new StringBuilder(bytes.length);
        byte array[] = bytes;
        int i = array.length;
        for(int j = 0; j < i; j++)
        {
            int k = array[j];
            stringbuilder.append(Integer.toString(k & 0xff | 0x100, 16).substring(1));
        }

        return stringbuilder.toString();
    }

    /**
     * Returns the hex of j bytes starting at offset i, so i=1, j=2 on {0x00, 0xAB, 0xCD} gives
     * "abcd". Null, empty, or past-the-end ranges give null.
     */
    public static String toHexRange(byte bytes[], int i, int j)
    {
        if(bytes == null || bytes.length == 0)
        {
            return null;
        }
        if(j + i > bytes.length)
        {
            return null;
        }
        byte range[] = new byte[j];
        for(int k = i; k < j + i; k++)
        {
            range[k - i] = bytes[k];
        }

        return toHex(range);
    }
}
