/*
 * Answers a JSON POST to greeting with an object whose greeting field is built from the request's
 * name field.
 */
package com.calnotor.example.service.restful;

import com.alibaba.fastjson.JSONObject;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

@Path("greeting")
public class GreetingResource {

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public JSONObject greet(JSONObject request) {
		JSONObject answer = new JSONObject();
		// fastjson's getString gives null for a missing name, so the answer then reads "Hello,
		// null".
		answer.put("greeting", "Hello, " + request.getString("name"));
		return answer;
	}
}
