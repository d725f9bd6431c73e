package ru.gartabex.ep.license;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.time.LocalDate;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Проверка лицензии. Лицензия подписана производителем; проверить подпись можно только его
 * сертификатом, а в этой сборке от сертификата есть лишь окончание (PrintJobService.ENCODED_DATA).
 * Поэтому ни одна лицензия не подтверждается и проверка отказывает. Ключи, сертификаты и лицензии
 * здесь не создаются, и никакая настройка проверку не обходит.
 */
@Service
public class LicenseUtilSrv {

    private static Logger logger = LoggerFactory.getLogger(LicenseUtilSrv.class);

    public static boolean verify() throws NoSuchAlgorithmException, SignatureException, InvalidKeyException,
            NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        logger.warn("Сертификат производителя неполон: подпись лицензии проверить нечем");
        return false;
    }

    /**
     * Разрешает работу сервиса className для devCount устройств. При recheck (или если лицензия ещё не
     * проверялась) подпись проверяется заново.
     */
    public boolean checkLicense(int devCount, LicenseObj licenseObj, String className, boolean recheck) {
        if (recheck || !licenseObj.isValid()) {
            try {
                licenseObj.setValid(verify());
            } catch (GeneralSecurityException e) {
                logger.error("Ошибка проверки лицензии", e);
                licenseObj.setValid(false);
            }
        }
        boolean allowed = licenseObj.isValid() && devCount <= licenseObj.getDevCount()
                && licenseObj.getExpireDate() != null && !LocalDate.now().isAfter(licenseObj.getExpireDate());
        if (!allowed) {
            logger.warn("Лицензия не позволяет запуск {} для {} устройств", className, devCount);
        }
        return allowed;
    }
}
