/*
 * A test JAX-RS resource under echo: one method returns the JSON text field with count raised by
 * one, the other reads a multipart file part and returns its file name and content.
 */
package com.calnotor.test;

import com.alibaba.fastjson.JSONObject;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.io.IOException;
import java.io.InputStream;

import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;

@Path("echo")
public class EchoResource {

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public JSONObject echo(JSONObject request) {
		JSONObject answer = new JSONObject();
		answer.put("echo", request.getString("text"));
		// fastjson's getIntValue gives 0 for a missing count, so the answer is then 1; a count of
		// 41 gives 42.
		answer.put("count", request.getIntValue("count") + 1);
		return answer;
	}

	@POST
	@Path("upload")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.APPLICATION_JSON)
	public JSONObject upload(@FormDataParam("file") InputStream file,
			@FormDataParam("file") FormDataContentDisposition disposition) throws IOException {
		JSONObject answer = new JSONObject();
		answer.put("name", disposition.getFileName());
		// The whole part is read into memory and decoded with the platform default charset.
		answer.put("content", new String(file.readAllBytes()));
		return answer;
	}
}
