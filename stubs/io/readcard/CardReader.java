/*
 * Stand-in for io.readcard.CardReader of the io.readcard chip-reader library, which no registry serves.
 * Reads an ICAO 9303 chip (the CCCD) over IsoDep through JMRTD: Basic Access Control with the document
 * number, birth date and expiry date (yyMMdd), then the files the config asks for, each handed back as the
 * Base64 of its bytes.
 */
package io.readcard;

import android.app.Activity;
import android.nfc.tech.IsoDep;
import android.util.Base64;

import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.IsoDepCardService;

import org.jmrtd.BACKey;
import org.jmrtd.PassportService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import io.readcard.exception.CardReaderException;
import io.readcard.model.CardReaderConfig;
import io.readcard.model.CardReaderResult;

public class CardReader {

    public CardReader(Activity activity) {
    }

    /** Progress goes 10 once access is granted, then up to 100 as the files are read. */
    public CardReaderResult readCard(IsoDep isoDep, String documentNumber, String dateOfBirth, String dateOfExpiry,
                                     Consumer<Integer> progress, CardReaderConfig config) throws CardReaderException {
        List<Short> files = new ArrayList<>();
        if (config.isReadSodData()) files.add(PassportService.EF_SOD);
        if (config.isReadDg1Data()) files.add(PassportService.EF_DG1);
        if (config.isReadDg2Data()) files.add(PassportService.EF_DG2);
        if (config.isReadDg13Data()) files.add(PassportService.EF_DG13);
        if (config.isReadDg14Data()) files.add(PassportService.EF_DG14);
        PassportService service = new PassportService(new IsoDepCardService(isoDep),
                PassportService.NORMAL_MAX_TRANCEIVE_LENGTH, PassportService.DEFAULT_MAX_BLOCKSIZE, false, true);
        try {
            service.open();
            service.sendSelectApplet(false);
            service.doBAC(new BACKey(documentNumber, dateOfBirth, dateOfExpiry));
            progress.accept(10);
            CardReaderResult result = new CardReaderResult();
            for (int i = 0; i < files.size(); i++) {
                short file = files.get(i);
                String data = Base64.encodeToString(read(service, file), Base64.NO_WRAP);
                if (file == PassportService.EF_SOD) result.setSodData(data);
                else if (file == PassportService.EF_DG1) result.setDg1Data(data);
                else if (file == PassportService.EF_DG2) result.setDg2Data(data);
                else if (file == PassportService.EF_DG13) result.setDg13Data(data);
                else result.setDg14Data(data);
                progress.accept(10 + 90 * (i + 1) / files.size());
            }
            return result;
        } catch (CardServiceException | IOException e) {
            throw new CardReaderException(e.getMessage(), e);
        } finally {
            service.close();
        }
    }

    private static byte[] read(PassportService service, short file) throws CardServiceException, IOException {
        try (InputStream in = service.getInputStream(file, PassportService.DEFAULT_MAX_BLOCKSIZE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[PassportService.DEFAULT_MAX_BLOCKSIZE];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
