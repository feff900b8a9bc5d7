package com.cytemex.maco.endpoint;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.cyberix.commons.utils.ParamBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the MACO meter-reading service. The base URL is the maco.url setting
 * (http://localhost:8089 when unset). Each call POSTs a JSON filter body, e.g.
 * {"filters": [{"key": "headerId.id", "operation": "=", "value": 1}], "limit": 150}, and gives the
 * JSON array the service answers, or null when the service cannot be reached or answers an error.
 */
public class MeterReadingMaco {

    private static final Logger log = LoggerFactory.getLogger(MeterReadingMaco.class);

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private MeterReadingMaco() {
    }

    /** Reading headers, POSTed to /headers. */
    public static JsonArray getHeaderByOperationTraitement(ParamBean paramBean, String body) {
        return post(paramBean, "/headers", body);
    }

    /** Reading details, POSTed to /details. */
    public static JsonArray getDetailByHeaderId(ParamBean paramBean, String body) {
        return post(paramBean, "/details", body);
    }

    /** Reading details, the map written as JSON and POSTed to /details. */
    public static JsonArray getDetailByParam(ParamBean paramBean, Map<String, Object> body) throws JsonProcessingException {
        return post(paramBean, "/details", new ObjectMapper().writeValueAsString(body));
    }

    private static JsonArray post(ParamBean paramBean, String path, String body) {
        String url = paramBean.getProperty("maco.url", "http://localhost:8089") + path;
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        try {
            HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() / 100 == 2) {
                return JsonParser.parseString(response.body()).getAsJsonArray();
            }
            log.error("maco " + url + " a répondu " + response.statusCode() + " : " + response.body());
        } catch (IOException e) {
            log.error("maco " + url + " injoignable", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }
}
