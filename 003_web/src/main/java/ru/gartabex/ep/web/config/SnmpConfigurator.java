package ru.gartabex.ep.web.config;

import java.io.File;
import java.io.IOException;

import net.percederberg.mibble.MibLoaderException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.gartabex.ep.snmp.mib.MIBParser;

@Configuration
public class SnmpConfigurator {

  // инжектим в это место значение mib.directory
  @Value("${mib.directory}")
  private String mibDirectory;

  // в бин передаем коллекцию объектов с описанием
  // свойств нашего SNMP
  @Bean
  public MIBParser getMIBParser() throws MibLoaderException, IOException {
    return new MIBParser(new File(mibDirectory));
  }
}
