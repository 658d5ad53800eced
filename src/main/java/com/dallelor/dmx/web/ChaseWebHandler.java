/*
 * Handles an HTTP request that queues a chase effect. It first echoes every query parameter back
 * as escaped HTML. It then reads sceneNames as a comma-separated list, a required duration and an
 * optional repeatCount that defaults to 1, and adds a ChaseEffect to the shared effect list.
 * Missing or bad parameters are written to the response as an error line instead of failing the
 * request.
 */
package com.dallelor.dmx.web;

import com.dallelor.dmx.DmxMain;
import com.dallelor.dmx.effects.ChaseEffect;
import com.dallelor.janoslib.logging.AppLog;
import com.dallelor.janoslib.net.http.server.HttpContext;
import com.dallelor.janoslib.net.http.server.HttpResponse;
import com.dallelor.janoslib.net.http.server.WebHandler;
import com.dallelor.janoslib.utils.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Handler to add chase effect to DMX Main Effects
 */
public class ChaseWebHandler implements WebHandler {

	@Override
	public void processRequest(HttpContext httpContext) {
		try {
			AppLog.info("Processing " + httpContext.getRequest().getRequestedResource());
			HttpResponse response = httpContext.getResponse();
			response.setContentType("text/html");
			PrintWriter out = response.getWriter();
			
			{
				//TODO lets separate this code dumping code from all of our handlers, however lets keep our choice
				//to write under our own circumstances
				Hashtable<String, String> queryParams = httpContext.getRequest().getQueryParams();
				Enumeration<String> e = queryParams.keys();
				while(e.hasMoreElements()) {
					String key = e.nextElement();
					String value = queryParams.get(key);
					// Both keys and values come from the request, so both pass through escapeHtml
					// before they reach the page.
					out.println(escapeHtml(key) + " = " + escapeHtml(value));
					out.println("<br>");
				}
				out.println("<br>");
				
				try {
					String sceneNamesString = queryParams.get("sceneNames");
					if (null == sceneNamesString) {
						throw new Exception("Scene Names expected");
					}
					String[] sceneNames = StringUtils.split(sceneNamesString, ",");

					String durationString = queryParams.get("duration");
					if (null == durationString) {
						throw new Exception("Duration expected");
					}
					// A non-numeric duration or repeatCount throws NumberFormatException, which is
					// caught below and reported as an error line, and no effect is added.
					int duration = Integer.valueOf(durationString);
					
					int repeatCount = 1;
					String repeatCountString = queryParams.get("repeatCount");
					if (null != repeatCountString) {
						repeatCount = Integer.valueOf(repeatCountString);
					}
					
					ChaseEffect chaseEffect = new ChaseEffect(sceneNames, duration, repeatCount);
					DmxMain.EFFECTS.addEffect(chaseEffect);
					
				} catch (Exception ex) {
					out.println("error: " + escapeHtml(ex.getMessage()));
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			// Reached only when the setup outside the inner block fails, such as getting the
			// writer, and in that case the request is closed.
			ex.printStackTrace();
			try {
				httpContext.getRequest().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	// escapes request-supplied text before it is written into the HTML response
	private static String escapeHtml(String text) {
		// A null text, such as a null exception message, prints as the word null. Only <, >, & and
		// the double quote are replaced, and every other character, including the single quote,
		// passes through.
		if (null == text) {
			return "null";
		}
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
