package com.calnotor.test;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * A host as small as a service can be: the starter's configurations come from its auto-configuration.
 */
@SpringBootApplication
public class TestApplication {
}
