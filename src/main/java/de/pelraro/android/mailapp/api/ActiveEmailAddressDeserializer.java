/*
 * Turns a JSON object or array into an ActiveEmailAddresses container by putting each address
 * string into its allActiveEmailAdresses with the address as key. For an object, the member name
 * becomes the value; for an array, the element index as a string does. Any other kind of JSON
 * element yields an empty container rather than an error.
 */
package de.pelraro.android.mailapp.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import de.pelraro.android.mailapp.account.ActiveEmailAddresses;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class ActiveEmailAddressDeserializer implements JsonDeserializer<ActiveEmailAddresses> {
    @Override
    public ActiveEmailAddresses deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        // Parse active account into ActiveEmailAddresses container object and return it
        ActiveEmailAddresses container = new ActiveEmailAddresses();

        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();

            Set<Map.Entry<String, JsonElement>> entries = object.entrySet();
            for (Map.Entry<String, JsonElement> entry : entries) {
                // Key and value are swapped here: the member's value (the address) is the key and
                // its name is the value. A nested object as a value makes getAsString throw
                // instead of being skipped.
                container.allActiveEmailAdresses.put(entry.getValue().getAsString(), entry.getKey());
            }
        } else if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();

            // Each element is kept under its index as key, as in the object form.
            for (int i = 0; i < array.size(); i++) {
                container.allActiveEmailAdresses.put(array.get(i).getAsString(), String.valueOf(i));
            }
        }

        return container;
    }
}
