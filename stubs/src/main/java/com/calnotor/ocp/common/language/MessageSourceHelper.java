package com.calnotor.ocp.common.language;

import org.springframework.context.MessageSource;

/**
 * Stand-in for the framework's MessageSourceHelper (outside code that no registry serves): holds
 * the service's message source.
 */
public class MessageSourceHelper {

	private MessageSource messageSource;

	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}
}
