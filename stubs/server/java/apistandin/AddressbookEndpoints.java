// Stand-in for the mail provider's HTTP API, used by the app's tests and start command:
// addressbook/list, getcontact, addcontact, editcontact, deletecontacts, addemailaddresstocontact,
// getpictureofcontact, and the template pictures that me.addressbookTemplateIconPath points at.
// Shapes follow what the app reads (addressbook/mapper/AddressbookMapper.kt, AddressbookDto,
// GetContactResponse): a contact is {id, displayName, firstname, surname, initials, initialsColor,
// pictureType, pictureId, mailAddresses [{mailAddress, isPrivate}], mobileNumbers and faxNumbers
// [{number, isPrivate}]}. Per account the seed holds "contacts" (a custom picture as Base64 PNG in
// "picture"). addcontact/editcontact take the multipart fields firstname, surname,
// mailAddresses[i], mobileNumbers[i], faxNumbers[i] (and contactId) plus a "picture" file part.
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

final class AddressbookEndpoints {

    private AddressbookEndpoints() {
    }

    static void register(ApiStandIn s) {
        s.on("addressbook/list", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement c : r.account().getAsJsonArray("contacts")) out.add(view(c.getAsJsonObject()));
            JsonObject answer = new JsonObject();
            answer.add("contacts", out);
            return answer;
        });
        s.on("addressbook/getcontact", r -> {
            JsonObject c = contact(r.account(), r.p("contactId"));
            return c == null ? AccountEndpoints.error("contact_not_found", "No such contact") : answer(c);
        });
        s.on("addressbook/addcontact", r -> {
            JsonObject acc = r.account();
            int max = 0;
            for (JsonElement e : acc.getAsJsonArray("contacts")) {
                max = Math.max(max, Integer.parseInt(e.getAsJsonObject().get("id").getAsString().substring(1)));
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", "c" + (max + 1));
            fill(c, r);
            if (c.get("firstname").getAsString().isEmpty() && c.get("surname").getAsString().isEmpty()
                    && c.getAsJsonArray("mailAddresses").isEmpty() && c.getAsJsonArray("mobileNumbers").isEmpty()) {
                return AccountEndpoints.error("empty_contact", "A contact needs a name, an address or a number");
            }
            acc.getAsJsonArray("contacts").add(c);
            return answer(c);
        });
        s.on("addressbook/editcontact", r -> {
            JsonObject c = contact(r.account(), r.p("contactId"));
            if (c == null) return AccountEndpoints.error("contact_not_found", "No such contact");
            fill(c, r);
            return answer(c);
        });
        s.on("addressbook/deletecontacts", r -> {
            JsonArray contacts = r.account().getAsJsonArray("contacts");
            for (String id : r.p("contactIds", "").split(",")) {
                JsonObject c = contact(r.account(), id.trim());
                if (c == null) return AccountEndpoints.error("contact_not_found", "No such contact: " + id);
                contacts.remove(c);
            }
            return ok();
        });
        s.on("addressbook/addemailaddresstocontact", r -> {
            JsonObject c = contact(r.account(), r.p("contactId"));
            String address = r.p("mailAddress", "").trim();
            if (c == null) return AccountEndpoints.error("contact_not_found", "No such contact");
            if (!address.contains("@")) return AccountEndpoints.error("invalid_mail_address", "Not a mail address");
            JsonObject a = new JsonObject();
            a.addProperty("mailAddress", address);
            a.addProperty("isPrivate", true);
            c.getAsJsonArray("mailAddresses").add(a);
            return ok();
        });
        s.on("addressbook/getpictureofcontact", r -> {
            JsonObject c = contact(r.account(), r.p("contactId"));
            if (c == null || !c.has("picture")) {
                return ApiStandIn.Reply.json(404, AccountEndpoints.error("no_picture", "The contact has no picture"));
            }
            return ApiStandIn.Reply.bytes(Base64.getDecoder().decode(c.get("picture").getAsString()), "image/png", null);
        });
        // Template pictures: one solid colour per id (the ids the seed's me lists).
        for (String dir : new String[]{"classic/", "flexible/light/", "flexible/dark/"}) {
            for (int id = 1; id <= 110; id++) {
                int colour = Color.HSBtoRGB(id / 11f, 0.6f, dir.endsWith("dark/") ? 0.5f : 0.8f);
                s.on("static/addressbook/" + dir + id + ".png", r -> ApiStandIn.Reply.bytes(png(colour), "image/png", null));
            }
        }
    }

    static JsonObject contact(JsonObject acc, String id) {
        for (JsonElement e : acc.getAsJsonArray("contacts")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The stored contact as the app reads it: names, initials and colour computed, no picture bytes. */
    static JsonObject view(JsonObject c) {
        JsonObject v = c.deepCopy();
        v.remove("picture");
        String first = c.get("firstname").getAsString(), last = c.get("surname").getAsString();
        String name = (first + " " + last).trim();
        v.addProperty("displayName", name);
        v.addProperty("initials", (first.isEmpty() ? "" : first.substring(0, 1)) + (last.isEmpty() ? "" : last.substring(0, 1)));
        v.addProperty("initialsColor", String.valueOf(Math.abs(name.hashCode()) % 10));
        if (!v.has("pictureType")) v.addProperty("pictureType", "");
        return v;
    }

    private static void fill(JsonObject c, Request r) {
        c.addProperty("firstname", r.p("firstname", "").trim());
        c.addProperty("surname", r.p("surname", "").trim());
        c.add("mailAddresses", list(r, "mailAddresses", "mailAddress"));
        c.add("mobileNumbers", list(r, "mobileNumbers", "number"));
        c.add("faxNumbers", list(r, "faxNumbers", "number"));
        Request.Part picture = r.file("picture");
        if (picture != null && picture.data.length > 0) {
            c.addProperty("pictureType", "custom");
            c.addProperty("picture", Base64.getEncoder().encodeToString(picture.data));
        }
    }

    /** The non-empty fields key[0], key[1], ... as [{field: value, isPrivate: true}]. */
    private static JsonArray list(Request r, String key, String field) {
        JsonArray out = new JsonArray();
        for (int i = 0; r.p(key + "[" + i + "]") != null; i++) {
            String value = r.p(key + "[" + i + "]").trim();
            if (value.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty(field, value);
            o.addProperty("isPrivate", true);
            out.add(o);
        }
        return out;
    }

    private static JsonObject answer(JsonObject c) {
        JsonObject out = new JsonObject();
        out.add("contact", view(c));
        return out;
    }

    private static JsonObject ok() {
        JsonObject out = new JsonObject();
        out.addProperty("result", "ok");
        return out;
    }

    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
