/*
 * Starts the Spring Boot application. It scans the listed packages for components, JPA entities
 * and repositories, and turns on async and scheduled execution. Once startup returns, it logs the
 * result of the license check.
 */
package ru.gartabex.ep.web;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

import ru.gartabex.ep.license.LicenseUtilSrv;

@SpringBootApplication(scanBasePackages = {
    "ru.gartabex.ep.web",
    "ru.gartabex.ep.service",
    "ru.gartabex.ep",
    "ru.linologi.core",
    "ru.linologi.core.scp.dao",
    "ru.linologi.auth.*"
})
@EntityScan(basePackages = {
    "ru.linologi"
})
@EnableJpaRepositories("ru.linologi")
@EnableAsync
@EnableScheduling
public class WebStarter {

  private static final Logger log = LoggerFactory.getLogger(WebStarter.class);

  // Spring's run method declares no checked exceptions, so the crypto exceptions listed here come
  // from the license verification call, and none of them is caught.
  public static void main(String[] args)
      throws NoSuchAlgorithmException, SignatureException, InvalidKeyException,
      NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
    SpringApplication.run(WebStarter.class, args);
    // This runs only after run has returned with the context started. The verification result is
    // only logged, so startup does not depend on it.
    log.info("Result verify: " + LicenseUtilSrv.verify());
  }

}
