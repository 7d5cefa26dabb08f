/*
 * Spring Boot calls run once after the application context has started, and this runner uses that
 * moment to register the service through NacosDiscovery.NacosServiceRegister.
 */
package com.calnotor.starter.config.ocmomp;

import com.calnotor.starter.nacos.NacosDiscovery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class OcpApplicationRunner implements ApplicationRunner {

  @Autowired
  protected Environment env;

  @Override
  public void run(ApplicationArguments args) throws Exception {
    NacosDiscovery.NacosServiceRegister();
  }
}
