// Stand-in for ME's cryptography: a stream's MD5 as 32 hex digits.
package Cryptography;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Cryptography_2 {

    public static String checkSum(InputStream in) throws IOException, NoSuchAlgorithmException {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(in.readAllBytes())));
    }
}
