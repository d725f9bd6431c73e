/*
 * Serves device settings over HTTP as plain-string responses. /PROP writes a parameter through
 * JdbcSqlInit and returns its properties, and /PID lists, adds or deletes stored network ranges.
 * /EP either reports the eth0 address, mask and gateway, or rewrites /etc/network/interfaces,
 * restarts networking and reboots. Current settings are read by running ifconfig and route and
 * parsing their text output, falling back to fixed default strings when a command fails or prints
 * no matching line.
 */
package ru.gartabex.ep.web.controller;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import ru.gartabex.ep.web.srv.JdbcSqlInit;

@RestController
public class ConfigController {

  private static final Logger log = LoggerFactory.getLogger(ConfigController.class);
  private final JdbcSqlInit jdbcSqlInit;

  public ConfigController(JdbcSqlInit jdbcSqlInit) {
    this.jdbcSqlInit = jdbcSqlInit;
  }

  @PostMapping("/PROP")
  public String setProp(
      @RequestParam(required = false) String value,
      @RequestParam(required = false) String parameter
  ) {
    // Both parameters are needed to write; with either missing the call only reads, so a bare
    // /PROP returns the current properties.
    if (value != null && parameter != null) {
      jdbcSqlInit.setParam(parameter, value);
    }
    return jdbcSqlInit.getProp();
  }

  @RequestMapping(value = "/PID")
  public String setNet(
      @RequestParam(required = false) String action,
      @RequestParam(required = false) String ip_from,
      @RequestParam(required = false) String ip_to,
      @RequestParam(required = false) Integer idDiap
  ) {
    // A missing or unknown action falls through to "200", and "add" and "del" also answer "200" on
    // success, so only "get" returns data; a missing idDiap is passed to delNetDiap as null, and
    // any exception there gives "FAIL".
    if (action != null) {
      if (action.equals("get")) {
        return jdbcSqlInit.getListNetDiap();
      }
      if (action.equals("add")) {
        if (checkDiap(ip_from, ip_to)) {
          jdbcSqlInit.addNetDiap(ip_from, ip_to);
        }
      }
      if (action.equals("del")) {
        try {
          jdbcSqlInit.delNetDiap(idDiap);
        } catch (Exception ex) {
          System.out.println(ex.getMessage());
          return "FAIL";
        }
      }
    }
    return "200";
  }

  @RequestMapping(value = "/EP")
  public String ipConfig(
      @RequestParam(required = false) String new_ip,
      @RequestParam(required = false) String new_mask,
      @RequestParam(required = false) String new_relay
  ) {
    // All three values are needed to rewrite the configuration; if any is absent the current
    // settings are returned instead.
    if (new_ip != null && new_mask != null && new_relay != null) {
      // line breaks would inject extra directives into the interfaces file
      if (hasLineBreak(new_ip) || hasLineBreak(new_mask) || hasLineBreak(new_relay)) {
        return "FAIL";
      }
      try {
        // The file is replaced wholesale (append is false), so the loopback entry and the fixed
        // eth0:0 alias are written again alongside the new static eth0 settings.
        String toFile = "auto lo\n"
            + "iface lo inet loopback\n"
            + "auto eth0\n"
            + "allow-hotplug eth0\n"
            + "iface eth0 inet static\n"
            + "\taddress " + new_ip + "\n"
            + "\tnetmask " + new_mask + "\n"
            + "\tgateway " + new_relay + "\n"
            + "auto eth0:0\n"
            + "iface eth0:0  inet static\n"
            + "\taddress 10.254.254.254\n"
            + "\tnetmask 255.255.255.252\n";
        FileWriter fw = new FileWriter("/etc/network/interfaces", false);
        fw.write(toFile);
        fw.flush();
        fw.close();
        ProcessBuilder pb = new ProcessBuilder("/etc/init.d/networking", "restart");
        Process pr = pb.start();
        pr.waitFor();
        ProcessBuilder pbReb = new ProcessBuilder("/sbin/reboot");
        Process prReb = pbReb.start();
        prReb.waitFor();
      } catch (Exception e1) {
        e1.printStackTrace();
        return "FAIL";
      }
      return "OK";
    }
    return (this.getIPNM() + ";" + this.getGW());
  }

  private boolean hasLineBreak(String value) {
    return value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0;
  }

  private String getGW() {
    String result = "192.168.1.2";
    try {

      ProcessBuilder pb = new ProcessBuilder("route", "-n");
      Process pr = pb.start();
      pr.waitFor();
      BufferedReader br = new BufferedReader(new InputStreamReader(pr.getInputStream()));
      String line;
      while ((line = br.readLine()) != null) {
        if (line.contains("UG")) {
          System.out.println(line.split(" ").length);
          return line.trim().split("\\s+")[1];
        }
      }

    } catch (Exception ex) {
      System.out.println(ex.getMessage());
    }
    return result;
  }

  private String getIPNM() {
    String result = "192.168.1.158;255.255.255.0";
    try {

      ProcessBuilder pb = new ProcessBuilder("/sbin/ifconfig", "eth0");
      Process pr = pb.start();
      pr.waitFor();
      BufferedReader br = new BufferedReader(new InputStreamReader(pr.getInputStream()));
      String line;
      while ((line = br.readLine()) != null) {
        if (line.contains("inet")) {
          // нынешний ifconfig: "inet 192.168.1.158  netmask 255.255.255.0  broadcast ..."
          if (!line.contains(":")) {
            String[] fields = line.trim().split("\\s+");
            return fields[1] + ";" + fields[3];
          }
          return (line.split(":")[1].split(" ")[0] + ";" + line.split(":")[3]);
        }
      }

    } catch (Exception ex) {
      System.out.println(ex.getMessage());
    }
    return result;
  }

  private boolean checkDiap(String ip_from, String ip_to) {
    log.info("from {} to {}", ip_from, ip_to);
    return true;
  }
}
