package com.alibaba.fastjson.fix.jaxrs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.support.config.FastJsonConfig;

import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Feature;
import jakarta.ws.rs.core.FeatureContext;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.ContextResolver;
import jakarta.ws.rs.ext.MessageBodyReader;
import jakarta.ws.rs.ext.MessageBodyWriter;
import jakarta.ws.rs.ext.Providers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Stand-in for the jakarta fastjson JAX-RS feature (outside code that no registry serves): reads
 * and writes JSON bodies with fastjson, using the FastJsonConfig that the application's
 * ContextResolver supplies.
 */
public class FastJsonFeature implements Feature {

	@Override
	public boolean configure(FeatureContext context) {
		context.register(FastJsonProvider.class);
		return true;
	}

	public static class FastJsonProvider implements MessageBodyReader<Object>, MessageBodyWriter<Object> {

		@Context
		private Providers providers;

		private FastJsonConfig config(Class<?> type, MediaType mediaType) {
			ContextResolver<FastJsonConfig> resolver = providers.getContextResolver(FastJsonConfig.class, mediaType);
			FastJsonConfig config = resolver == null ? null : resolver.getContext(type);
			return config == null ? new FastJsonConfig() : config;
		}

		private static boolean isJson(MediaType mediaType) {
			return mediaType != null && (mediaType.isCompatible(MediaType.APPLICATION_JSON_TYPE)
					|| mediaType.getSubtype().endsWith("+json"));
		}

		@Override
		public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
			return isJson(mediaType);
		}

		@Override
		public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mediaType,
				MultivaluedMap<String, String> httpHeaders, InputStream entityStream) throws IOException {
			FastJsonConfig config = config(type, mediaType);
			return JSON.parseObject(new String(entityStream.readAllBytes(), config.getCharset()), genericType,
					config.getParserConfig(), config.getFeatures());
		}

		@Override
		public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
			return isJson(mediaType);
		}

		@Override
		public void writeTo(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
				MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException {
			FastJsonConfig config = config(type, mediaType);
			entityStream.write(JSON.toJSONString(t, config.getSerializeConfig(), config.getSerializeFilters(),
					config.getDateFormat(), JSON.DEFAULT_GENERATE_FEATURE, config.getSerializerFeatures())
					.getBytes(config.getCharset()));
		}
	}
}
