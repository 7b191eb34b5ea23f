package com.norbelor.multiaccount.util;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

public class CertificateUtils {

    // 从签名中获取模值
    public static String getPublicKey(byte[] cert) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream bIn = new ByteArrayInputStream(cert);//cert
                                                                      // raw data
            X509Certificate x509 = (X509Certificate) cf.generateCertificate(bIn);
            PublicKey publicKey = x509.getPublicKey();
            // BigInteger.toString(16) gives lowercase hex with no leading zeros.
            if (publicKey instanceof RSAPublicKey) {
                return ((RSAPublicKey) publicKey).getModulus().toString(16);
            }
            // Non-RSA keys fall back to the key's text form. The value is the text after "modulus:
            // " up to the next newline. A key whose text has no modulus, such as EC or DSA, gives "".
            if (publicKey != null) {
                String key = publicKey.toString();
                int modulusStart = key.indexOf("modulus: ");
                if (modulusStart >= 0) {
                    return key.substring(modulusStart + 9,
                            key.indexOf("\n", key.indexOf("modulus:")));
                }
            }
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return "";
    }

}
