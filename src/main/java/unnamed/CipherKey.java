/*
 * Pairs a key id with caller-supplied encrypt and decrypt functions and their extra parameters.
 * The id selects the key bytes stored through TipcMtImpl.setKeyBytes.
 */
package unnamed;

// A message type's cipher: the encrypter and decrypter are supplied by the caller.
public class CipherKey {

    public interface Encrypter {
        byte[] encrypt_func(byte data[], byte key[], Object param);
    }

    public interface Decrypter {
        byte[] decrypt_func(byte data[], byte key[], Object param);
    }

    public int keyId;
    public Encrypter encrypter;
    public Decrypter decrypter;
    public Object encryptParam;
    public Object decryptParam;
}
