/*
 * Stand-in for the chip of an ID card (CCCD, ICAO 9303 LDS), a device: it answers over NFC as such a chip
 * does. It is the tag service behind an android.nfc.Tag (Android's INfcTag): SELECT of the applet, Basic
 * Access Control (GET CHALLENGE, MUTUAL AUTHENTICATE with keys from its own DG1's MRZ), then secure
 * messaging (3DES, retail MAC, send sequence counter) for SELECT FILE and READ BINARY of its LDS files.
 * issue() makes those files with JMRTD from the caller's MRZ, face image and details; the SOD carries
 * their SHA-256 hashes, signed by a document signer made on the spot.
 */
package chip;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import net.sf.scuba.tlv.TLVUtil;

import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.jmrtd.PassportService;
import org.jmrtd.Util;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.TerminalAuthenticationInfo;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class IcaoChip extends INfcTag.Default {

    private static final byte[] APPLET = {(byte) 0xA0, 0, 0, 2, 0x47, 0x10, 1};
    private static final int OK = 0x9000;

    private final Map<Short, byte[]> files;
    private final SecretKey kEnc;
    private final SecretKey kMac;
    private final SecureRandom random = new SecureRandom();

    private byte[] challenge;
    private SecretKey ksEnc;
    private SecretKey ksMac;
    private long ssc;
    private byte[] selected;

    /** A chip holding these files (file id → bytes); its access key comes from the MRZ of its DG1. */
    public IcaoChip(Map<Short, byte[]> files) throws IOException, GeneralSecurityException {
        this.files = files;
        MRZInfo mrz = new DG1File(new ByteArrayInputStream(files.get(PassportService.EF_DG1))).getMRZInfo();
        byte[] seed = Util.computeKeySeed(mrz.getDocumentNumber(), mrz.getDateOfBirth(), mrz.getDateOfExpiry(), "SHA-1", true);
        kEnc = Util.deriveKey(seed, Util.ENC_MODE);
        kMac = Util.deriveKey(seed, Util.MAC_MODE);
    }

    /** A chip personalised with DG1 (the MRZ), DG2 (the face), DG13 (the details), DG14 and a signed SOD. */
    public static IcaoChip issue(MRZInfo mrz, byte[] faceJpeg, String details) throws IOException, GeneralSecurityException {
        FaceImageInfo face = new FaceImageInfo(mrz.getGender(), FaceImageInfo.EyeColor.UNSPECIFIED, 0, 0, 0,
                new int[3], new int[3], FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL, FaceImageInfo.IMAGE_COLOR_SPACE_RGB24,
                0, 0, 0, new FaceImageInfo.FeaturePoint[0], 480, 640,
                new ByteArrayInputStream(faceJpeg), faceJpeg.length, FaceImageInfo.IMAGE_DATA_TYPE_JPEG);
        Map<Short, byte[]> files = new HashMap<>();
        files.put(PassportService.EF_DG1, new DG1File(mrz).getEncoded());
        files.put(PassportService.EF_DG2, new DG2File(Collections.singletonList(new FaceInfo(Collections.singletonList(face)))).getEncoded());
        files.put(PassportService.EF_DG13, TLVUtil.wrapDO(0x6D, details.getBytes(StandardCharsets.UTF_8)));
        files.put(PassportService.EF_DG14, new DG14File(Collections.singletonList(new TerminalAuthenticationInfo())).getEncoded());
        Map<Integer, byte[]> hashes = new TreeMap<>();
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        hashes.put(1, sha256.digest(files.get(PassportService.EF_DG1)));
        hashes.put(2, sha256.digest(files.get(PassportService.EF_DG2)));
        hashes.put(13, sha256.digest(files.get(PassportService.EF_DG13)));
        hashes.put(14, sha256.digest(files.get(PassportService.EF_DG14)));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair signer = generator.generateKeyPair();
        X509V3CertificateGenerator certificate = new X509V3CertificateGenerator();
        X509Principal name = new X509Principal("CN=Document Signer, C=" + mrz.getIssuingState());
        certificate.setSerialNumber(BigInteger.ONE);
        certificate.setIssuerDN(name);
        certificate.setSubjectDN(name);
        certificate.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        certificate.setNotAfter(new Date(System.currentTimeMillis() + 3650L * 86400000L));
        certificate.setPublicKey(signer.getPublic());
        certificate.setSignatureAlgorithm("SHA256withRSA");
        files.put(PassportService.EF_SOD, new SODFile("SHA-256", "SHA256withRSA", hashes, signer.getPrivate(),
                certificate.generate(signer.getPrivate())).getEncoded());
        return new IcaoChip(files);
    }

    /** The tag that Android hands to the app when this chip comes into the field (ISO-DEP). */
    public Tag tag() {
        return new Tag(new byte[]{8, 1, 2, 3}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 1, 1L, this);
    }

    // ---- the tag service Android's IsoDep talks to ----

    @Override
    public int connect(int serviceHandle, int technology) {
        return 0;
    }

    @Override
    public boolean isPresent(int serviceHandle) {
        // Always true in this stub, so the tag never leaves the field; Android's NFC service
        // reports false once the tag is gone.
        return true;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        // Every cookie counts as current here, while Android's service accepts only the cookie of
        // the tag last discovered.
        return true;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        // The same 261 bytes for every technology; Android takes the limit from the device's NFC
        // controller, which can differ by device and technology.
        return 261;
    }

    @Override
    public TransceiveResult transceive(int serviceHandle, byte[] apdu, boolean raw) {
        // Ignores the handle and the raw flag and always reports RESULT_SUCCESS, whereas Android's
        // service can also return RESULT_TAGLOST, RESULT_EXCEEDED_LENGTH or RESULT_FAILURE.
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer(apdu));
    }

    // ---- the card ----

    /** The response APDU to a command APDU. */
    public synchronized byte[] answer(byte[] apdu) {
        try {
            if ((apdu[0] & 0x0C) == 0x0C) return secure(apdu);
            byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
            switch (apdu[1] & 0xFF) {
                case 0xA4:
                    ksMac = null;
                    return status(apdu[2] == 4 && Arrays.equals(data, APPLET) ? OK : 0x6A82);
                case 0x84:
                    challenge = new byte[8];
                    random.nextBytes(challenge);
                    return concat(challenge, status(OK));
                case 0x82:
                    return mutualAuthenticate(data);
                default:
                    return status(0x6982);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            ksMac = null;
            return status(0x6F00);
        }
    }

    private byte[] mutualAuthenticate(byte[] data) throws GeneralSecurityException {
        if (challenge == null || data.length != 40
                || !Arrays.equals(mac(kMac, Arrays.copyOf(data, 32)), Arrays.copyOfRange(data, 32, 40))) {
            return status(0x6300);
        }
        byte[] s = crypt(Cipher.DECRYPT_MODE, kEnc, Arrays.copyOf(data, 32));
        if (!Arrays.equals(Arrays.copyOfRange(s, 8, 16), challenge)) return status(0x6300);
        byte[] rndIfd = Arrays.copyOf(s, 8);
        byte[] kIfd = Arrays.copyOfRange(s, 16, 32);
        byte[] kIcc = new byte[16];
        random.nextBytes(kIcc);
        byte[] r = crypt(Cipher.ENCRYPT_MODE, kEnc, concat(challenge, rndIfd, kIcc));
        byte[] seed = new byte[16];
        for (int i = 0; i < 16; i++) seed[i] = (byte) (kIfd[i] ^ kIcc[i]);
        ksEnc = Util.deriveKey(seed, Util.ENC_MODE);
        ksMac = Util.deriveKey(seed, Util.MAC_MODE);
        ssc = ByteBuffer.wrap(concat(Arrays.copyOfRange(challenge, 4, 8), Arrays.copyOfRange(rndIfd, 4, 8))).getLong();
        challenge = null;
        return concat(r, mac(kMac, r), status(OK));
    }

    /** A command under secure messaging: checks its MAC, deciphers it, runs it, and protects the answer. */
    private byte[] secure(byte[] apdu) throws GeneralSecurityException {
        if (ksMac == null) return status(0x6982);
        byte[] body = Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF));
        byte[] cipherText = null;
        int le = 0;
        int macAt = -1;
        byte[] cc = null;
        for (int i = 0; i < body.length; ) {
            int tag = body[i] & 0xFF;
            int length = body[i + 1] & 0xFF;
            int at = i + 2;
            if (length > 0x80) {
                int n = length & 0x7F;
                length = 0;
                for (int k = 0; k < n; k++) length = (length << 8) | (body[at++] & 0xFF);
            }
            byte[] value = Arrays.copyOfRange(body, at, at + length);
            if (tag == 0x87) cipherText = Arrays.copyOfRange(value, 1, value.length);
            else if (tag == 0x97) le = value.length == 0 ? 0 : new BigInteger(1, value).intValue();
            else if (tag == 0x8E) { macAt = i; cc = value; }
            i = at + length;
        }
        ssc++;
        byte[] header = Util.pad(Arrays.copyOf(apdu, 4), 8);
        if (cc == null || !Arrays.equals(mac(ksMac, concat(counter(), header, Arrays.copyOf(body, macAt))), cc)) {
            ksMac = null;
            return status(0x6988);
        }
        byte[] data = cipherText == null ? new byte[0] : Util.unpad(crypt(Cipher.DECRYPT_MODE, ksEnc, cipherText));
        byte[] plain = run(apdu[1] & 0xFF, apdu[2] & 0xFF, apdu[3] & 0xFF, data, le == 0 ? 256 : le);
        int sw = ((plain[plain.length - 2] & 0xFF) << 8) | (plain[plain.length - 1] & 0xFF);
        if (sw != OK) return status(sw);
        byte[] out = Arrays.copyOf(plain, plain.length - 2);
        byte[] dos = concat(out.length == 0 ? new byte[0]
                        : TLVUtil.wrapDO(0x87, concat(new byte[]{1}, crypt(Cipher.ENCRYPT_MODE, ksEnc, Util.pad(out, 8)))),
                TLVUtil.wrapDO(0x99, status(sw)));
        ssc++;
        return concat(dos, TLVUtil.wrapDO(0x8E, mac(ksMac, concat(counter(), dos))), status(sw));
    }

    private byte[] run(int ins, int p1, int p2, byte[] data, int le) {
        if (ins == 0xA4) {
            selected = data.length == 2 ? files.get((short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF))) : null;
            return status(selected == null ? 0x6A82 : OK);
        }
        if (ins == 0xB0) {
            if (selected == null) return status(0x6986);
            int offset = (p1 << 8) | p2;
            if (offset > selected.length) return status(0x6B00);
            return concat(Arrays.copyOfRange(selected, offset, Math.min(selected.length, offset + le)), status(OK));
        }
        return status(0x6D00);
    }

    private byte[] counter() {
        return ByteBuffer.allocate(8).putLong(ssc).array();
    }

    private static byte[] mac(SecretKey key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("ISO9797Alg3Mac", Util.getBouncyCastleProvider());
        mac.init(new SecretKeySpec(key.getEncoded(), "DESede"));
        return mac.doFinal(Util.pad(data, 8));
    }

    private static byte[] crypt(int mode, SecretKey key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(mode, key, new IvParameterSpec(new byte[8]));
        return cipher.doFinal(data);
    }

    private static byte[] status(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
