// Stand-in for the device's "AndroidKeyStore", which Robolectric does not have: a JCA provider of
// that name whose key store keeps secret keys in memory and whose AES key generator takes
// android.security.keystore.KeyGenParameterSpec. It is what androidx.security-crypto's MasterKey and
// Tink's AndroidKeystoreKmsClient call: KeyStore load/containsAlias/getKey/deleteEntry and
// KeyGenerator "AES" init(spec)/generateKey. Encryption itself runs on the JDK's own AES/GCM.
package com.dorrero.supervisor.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object StubAndroidKeyStore {
    const val NAME = "AndroidKeyStore"

    internal val keys = ConcurrentHashMap<String, SecretKey>()

    /** Registers the provider; one left by another class loader (another Robolectric sandbox) is replaced. */
    fun install() {
        val installed = Security.getProvider(NAME)
        if (installed?.javaClass == StubAndroidKeyStoreProvider::class.java) return
        if (installed != null) Security.removeProvider(NAME)
        Security.addProvider(StubAndroidKeyStoreProvider())
    }
}

class StubAndroidKeyStoreProvider : Provider(StubAndroidKeyStore.NAME, "1.0", "In-memory stand-in for the Android keystore") {
    init {
        put("KeyStore.${StubAndroidKeyStore.NAME}", StubAndroidKeyStoreSpi::class.java.name)
        put("KeyGenerator.AES", StubAndroidAesKeyGeneratorSpi::class.java.name)
    }
}

class StubAndroidKeyStoreSpi : KeyStoreSpi() {
    private val keys get() = StubAndroidKeyStore.keys

    override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit

    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]

    override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)

    override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)

    override fun engineDeleteEntry(alias: String) {
        keys.remove(alias)
    }

    override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())

    override fun engineSize(): Int = keys.size

    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        keys[alias] = key as? SecretKey ?: throw KeyStoreException("Only secret keys are kept.")
    }

    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
        throw KeyStoreException("Encoded keys are not supported.")

    /**
     * Android's keystore accepts certificate entries; this stub throws instead.
     */
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
        throw KeyStoreException("Certificates are not supported.")

    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null

    override fun engineGetCertificate(alias: String): Certificate? = null

    override fun engineGetCertificateAlias(cert: Certificate): String? = null

    override fun engineIsCertificateEntry(alias: String): Boolean = false

    override fun engineGetCreationDate(alias: String): Date? = null

    override fun engineStore(stream: OutputStream?, password: CharArray?) =
        throw UnsupportedOperationException("The key store lives in memory only.")
}

class StubAndroidAesKeyGeneratorSpi : KeyGeneratorSpi() {
    private var spec: KeyGenParameterSpec? = null
    private var random = SecureRandom()

    override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
        spec = params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("A KeyGenParameterSpec is required.")
        random?.let { this.random = it }
    }

    override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("A KeyGenParameterSpec is required.")

    override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("A KeyGenParameterSpec is required.")

    override fun engineGenerateKey(): SecretKey {
        val parameters = checkNotNull(spec) { "KeyGenerator is not initialized." }
        // With no key size in the spec, this stub makes a 256-bit key; Android's keystore AES
        // generator defaults to 128 bits.
        val bits = parameters.keySize.takeIf { it > 0 } ?: 256
        // The key is a plain SecretKeySpec whose getEncoded returns its bytes, and the spec's
        // purposes, block modes and paddings are not enforced; real keystore keys return null from
        // getEncoded and enforce those limits.
        val key = SecretKeySpec(ByteArray(bits / 8).also(random::nextBytes), "AES")
        StubAndroidKeyStore.keys[parameters.keystoreAlias] = key
        return key
    }
}
