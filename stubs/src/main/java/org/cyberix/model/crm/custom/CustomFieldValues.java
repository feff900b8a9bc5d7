package org.cyberix.model.crm.custom;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.shared.DatePeriod;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the host platform: the custom field values of an entity, by code. Stored as JSON:
 * {"code": [{"type": value, "from": "yyyy-MM-dd", "to": "yyyy-MM-dd"}, ...]} where type is string, date,
 * long, double, boolean, decimal or entity ({"code": ...}); from (inclusive) and to (exclusive) are optional.
 */
public class CustomFieldValues implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, List<CustomFieldValue>> valuesByCode;

    public CustomFieldValues(Map<String, List<CustomFieldValue>> valuesByCode) {
        this.valuesByCode = valuesByCode;
    }

    public Map<String, List<CustomFieldValue>> getValuesByCode() {
        return valuesByCode;
    }

    public static CustomFieldValues fromJson(String json) {
        Map<String, List<CustomFieldValue>> values = new LinkedHashMap<>();
        if (json != null && !json.isBlank()) {
            for (Map.Entry<String, JsonElement> field : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                List<CustomFieldValue> list = new ArrayList<>();
                for (JsonElement element : field.getValue().getAsJsonArray()) {
                    JsonObject object = element.getAsJsonObject();
                    DatePeriod period = new DatePeriod(toDate(object.get("from")), toDate(object.get("to")));
                    list.add(new CustomFieldValue(period, readValue(object)));
                }
                values.put(field.getKey(), list);
            }
        }
        return new CustomFieldValues(values);
    }

    public String toJson() {
        JsonObject json = new JsonObject();
        valuesByCode.forEach((code, list) -> {
            JsonArray array = new JsonArray();
            for (CustomFieldValue value : list) {
                JsonObject object = new JsonObject();
                writeValue(object, value.getValue());
                if (value.getPeriod().getFrom() != null) {
                    object.addProperty("from", toText(value.getPeriod().getFrom()));
                }
                if (value.getPeriod().getTo() != null) {
                    object.addProperty("to", toText(value.getPeriod().getTo()));
                }
                array.add(object);
            }
            json.add(code, array);
        });
        return json.toString();
    }

    private static Object readValue(JsonObject object) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                continue;
            }
            switch (entry.getKey()) {
            case "string":
                return value.getAsString();
            case "date":
                return toDate(value);
            case "long":
                return value.getAsLong();
            case "double":
                return value.getAsDouble();
            case "boolean":
                return Boolean.valueOf(value.getAsBoolean());
            case "decimal":
                return value.getAsBigDecimal();
            case "entity":
                return new EntityReferenceWrapper(value.getAsJsonObject().get("code").getAsString());
            default:
            }
        }
        return null;
    }

    private static void writeValue(JsonObject object, Object value) {
        if (value instanceof Date) {
            object.addProperty("date", toText((Date) value));
        } else if (value instanceof Long || value instanceof Integer) {
            object.addProperty("long", ((Number) value).longValue());
        } else if (value instanceof Double || value instanceof Float) {
            object.addProperty("double", ((Number) value).doubleValue());
        } else if (value instanceof BigDecimal) {
            object.addProperty("decimal", (BigDecimal) value);
        } else if (value instanceof Boolean) {
            object.addProperty("boolean", (Boolean) value);
        } else if (value instanceof EntityReferenceWrapper) {
            JsonObject reference = new JsonObject();
            reference.addProperty("code", ((EntityReferenceWrapper) value).getCode());
            object.add("entity", reference);
        } else if (value != null) {
            object.addProperty("string", value.toString());
        }
    }

    /** "yyyy-MM-dd" at midnight, else "yyyy-MM-ddTHH:mm:ss". */
    private static String toText(Date date) {
        LocalDateTime time = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).withNano(0);
        return time.toLocalTime().toSecondOfDay() == 0 ? time.toLocalDate().toString() : time.toString();
    }

    private static Date toDate(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        String text = element.getAsString();
        LocalDateTime time = text.length() <= 10 ? LocalDate.parse(text).atStartOfDay()
                : LocalDateTime.parse(text.length() > 19 ? text.substring(0, 19) : text);
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }
}
