package mellano.uamsimpl.server.crypto;

/**
 * Extention to crypto key spec that includes generic/default membersm that are used
 * for password based encryption algorithm.
 *
 */
public class UamsPBECryptoKeySpec extends UamsCryptoKeySpec
{
    private byte[] pbeSalt = null;
    private int pbeCount = 20;
    private char[] password = null;

    /**
     * Creates specification instance that is used for regenration of the related UamsCryptoKey.
     *
     * @param keyname the name of key in keystore store.
     * @param keyLength the expected key length if needed.
     * @param pbeCount number of iterations used for key generation.
     */
    public UamsPBECryptoKeySpec(String keyname, int keyLength, byte[] pbeSalt, int pbeCount, char[] password)
    {
        super(keyname, keyLength);
        this.pbeSalt = pbeSalt;
        this.pbeCount = pbeCount;
        this.password = password;
    }

    /**
     * Create specification instance that is used for regenration of the related UamsCryptoKey.
     *
     * @param keyname the name of key in keystore store.
     * @param genAlgorithm the seed generation algorithm used as source for the random.
     * @param genAlgorithmProvider the seed generator algorithm provider name.
     * @param keyLength the expected key length if needed.
     */
    public UamsPBECryptoKeySpec(String keyname, String genAlgorithm, String genAlgorithmProvider,
                                int keyLength , byte[] pbeSalt, int pbeCount, char[] password)
    {
        super(keyname, genAlgorithm, genAlgorithmProvider, keyLength);
        this.pbeSalt = pbeSalt;
        this.pbeCount = pbeCount;
        this.password = password;
    }


    public byte[] getPbeSalt()
    {
        return pbeSalt;
    }

    public int getPbeCount()
    {
        return pbeCount;
    }

    public char[] getPbePassword()
    {
        return password;
    }
}
