// Stand-in for the app's REST server (the real one can't be had here): the data in memory, seeded from
// seed.json, and what each route does with it (tokens, scoping, issues, comments, files, recent activity).
package com.lantavex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    static final String DENIED = "Authorization has been denied for this request.";
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    /** Seed dates are written relative to the start, e.g. "now-3d", "now+2h", "now-30m". */
    private static final Pattern RELATIVE = Pattern.compile("now([+-]\\d+)([dhm])");
    private static final List<String> LISTS = Arrays.asList("AssignedTo", "Spaces", "Facilities", "CustomFields");
    private static final List<String> EDITABLE = Arrays.asList("Name", "Description", "RequestedBy", "DueDate",
            "StartDate", "EndDate", "ScheduledStartDate", "Status", "Priority", "Category", "Location", "Asset",
            "AssignedTo", "Spaces", "Facilities", "CustomFields");

    /** An answer other than 2xx: the status code and the JSON body ({"Message": …} unless given). */
    static final class Fail extends RuntimeException {
        final int code;
        final JsonObject body;

        Fail(int code, String message) {
            this(code, object("Message", message));
        }

        Fail(int code, JsonObject body) {
            super(body.toString());
            this.code = code;
            this.body = body;
        }
    }

    static final class StoredFile {
        final String type;
        final byte[] bytes;
        final String issueId;

        StoredFile(String type, byte[] bytes, String issueId) {
            this.type = type;
            this.bytes = bytes;
            this.issueId = issueId;
        }
    }

    private final long tokenSeconds;
    private final List<JsonObject> users, clients, projects, fields, spaces, locations, assetTypes, assets, documents;
    final List<JsonObject> statuses, priorities, categories, fieldTypes, groups;
    private final Map<String, List<JsonObject>> categoryGroups = new HashMap<>();
    private final List<JsonObject> issues = new ArrayList<>();
    private final Map<String, String> issueProject = new HashMap<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, Object[]> tokens = new HashMap<>(); // token -> {user, expiry in ms}
    private final List<String[]> activity = new ArrayList<>(); // {user Id, issue Id, time}: created, changed, commented

    Store(String seedText) {
        JsonObject seed = JsonParser.parseString(seedText).getAsJsonObject();
        // Repetitive rows: a template repeated Count times, "{n}" standing for 001, 002, …
        for (JsonElement g : seed.getAsJsonArray("Generate")) {
            JsonObject gen = g.getAsJsonObject();
            String template = gen.get("Template").toString();
            for (int n = 1; n <= gen.get("Count").getAsInt(); n++) {
                seed.getAsJsonArray(gen.get("Into").getAsString())
                        .add(JsonParser.parseString(template.replace("{n}", String.format("%03d", n))));
            }
        }
        datesFromNow(seed);
        tokenSeconds = seed.get("TokenLifetimeSeconds").getAsLong();
        users = objects(seed, "Users");
        clients = objects(seed, "Clients");
        projects = objects(seed, "Projects");
        statuses = objects(seed, "Statuses");
        priorities = objects(seed, "Priorities");
        categories = objects(seed, "Categories");
        fieldTypes = objects(seed, "FieldTypes");
        fields = objects(seed, "Fields");
        spaces = objects(seed, "Spaces");
        locations = objects(seed, "Locations");
        assetTypes = objects(seed, "AssetTypes");
        assets = objects(seed, "Assets");
        documents = objects(seed, "Documents");
        for (JsonObject field : fields) {
            if (field.has("FieldType")) {
                JsonObject type = ref(fieldTypes, field.get("FieldType"), "field type");
                type.remove("Values");
                field.add("FieldType", type);
            }
        }
        groups = groups(seed.getAsJsonArray("IssueGroups"));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("CategoryGroups").entrySet()) {
            categoryGroups.put(e.getKey(), groups(e.getValue().getAsJsonArray()));
        }
        for (JsonObject asset : assets) asset.add("Type", ref(assetTypes, asset.get("Type"), "asset type"));
        for (JsonObject s : objects(seed, "Issues")) {
            JsonObject project = ref(projects, s.remove("ProjectId"), "project");
            JsonObject by = ref(users, s.remove("CreatedBy"), "user");
            JsonElement modifiedBy = s.remove("ModifiedBy"), voice = s.remove("VoiceNote");
            JsonObject issue = create(by, project, s, s.remove("Id").getAsString(), s.remove("CreatedOn").getAsString());
            if (modifiedBy != null) {
                JsonObject user = ref(users, modifiedBy, "user");
                issue.add("ModifiedBy", publicUser(user));
                issue.add("ModifiedOn", s.get("ModifiedOn"));
                activity.add(new String[]{str(user, "Id"), str(issue, "Id"), str(s, "ModifiedOn")});
            }
            if (voice != null && voice.getAsBoolean()) addFile(issue, "audio/wav", "voice-note.wav", wav());
        }
        int n = 0;
        for (JsonObject c : objects(seed, "Comments")) {
            List<byte[]> images = new ArrayList<>();
            if (c.has("Image") && c.get("Image").getAsBoolean()) images.add(png(n++));
            comment(ref(users, c.get("Sender"), "user"), str(c, "IssueId"), str(c, "Comment"), images,
                    str(c, "Timestamp"), c.has("IsSystem") && c.get("IsSystem").getAsBoolean());
        }
    }

    // ---- sign-in ----

    JsonObject token(Map<String, String> form) {
        if (!"password".equals(form.get("grant_type"))) {
            throw new Fail(400, object("error", "unsupported_grant_type"));
        }
        for (JsonObject user : users) {
            if (str(user, "Login").equalsIgnoreCase(String.valueOf(form.get("username")))
                    && str(user, "Password").equals(form.get("password"))) {
                String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, new Object[]{user, System.currentTimeMillis() + tokenSeconds * 1000});
                JsonObject reply = object("access_token", token);
                reply.addProperty("token_type", "bearer");
                reply.addProperty("expires_in", tokenSeconds);
                reply.addProperty("refresh_token", UUID.randomUUID().toString());
                reply.addProperty("user_sid", str(user, "Id"));
                return reply;
            }
        }
        JsonObject error = object("error", "invalid_grant");
        error.addProperty("error_description", "The user name or password is incorrect.");
        throw new Fail(400, error);
    }

    /** The user of a valid, unexpired bearer token, else 401. */
    JsonObject userFor(String authorization) {
        if (authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            Object[] token = tokens.get(authorization.substring(7).trim());
            if (token != null && (Long) token[1] > System.currentTimeMillis()) return (JsonObject) token[0];
        }
        throw new Fail(401, DENIED);
    }

    /** The user as the API shows it: no password, no workspace list, UserId beside Id. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("Password");
        copy.remove("Clients");
        copy.addProperty("UserId", str(user, "Id"));
        return copy;
    }

    // ---- scope: a workspace (clientname) of the user, a project (projectId) of that workspace ----

    List<JsonObject> clientsOf(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject client : clients) {
            if (user.getAsJsonArray("Clients").contains(client.get("Name"))) out.add(client);
        }
        return out;
    }

    private String workspace(JsonObject user, String name) {
        for (JsonObject client : clientsOf(user)) {
            if (str(client, "Name").equals(name)) return name;
        }
        throw new Fail(404, "Workspace '" + name + "' was not found.");
    }

    private JsonObject project(JsonObject user, String clientName, String projectId) {
        String workspace = workspace(user, clientName);
        for (JsonObject project : projects) {
            if (str(project, "Id").equals(projectId) && workspace.equals(str(project, "ClientName"))) return project;
        }
        throw new Fail(404, "Project '" + projectId + "' was not found.");
    }

    List<JsonObject> projects(JsonObject user, String clientName) {
        return where(projects, "ClientName", workspace(user, clientName));
    }

    List<JsonObject> spaces(JsonObject user, String clientName) {
        return where(spaces, "ClientName", workspace(user, clientName));
    }

    List<JsonObject> assets(JsonObject user, String clientName) {
        return where(assets, "ClientName", workspace(user, clientName));
    }

    List<JsonObject> locations(JsonObject user, String clientName, String projectId) {
        return where(locations, "ProjectId", str(project(user, clientName, projectId), "Id"));
    }

    List<JsonObject> documents(JsonObject user, String clientName, String projectId) {
        return where(documents, "ProjectId", str(project(user, clientName, projectId), "Id"));
    }

    List<JsonObject> users(JsonObject user, String clientName) {
        JsonPrimitive workspace = new JsonPrimitive(workspace(user, clientName));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users) {
            if (u.getAsJsonArray("Clients").contains(workspace)) out.add(publicUser(u));
        }
        return out;
    }

    List<JsonObject> issues(JsonObject user, String clientName, String projectId) {
        String id = str(project(user, clientName, projectId), "Id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject issue : issues) {
            if (id.equals(issueProject.get(str(issue, "Id")))) out.add(issue);
        }
        return out;
    }

    /** The project's issues the user created, changed or commented on, most recent first. */
    List<JsonObject> recentIssues(JsonObject user, String clientName, String projectId) {
        String id = str(project(user, clientName, projectId), "Id");
        List<String[]> mine = new ArrayList<>();
        for (String[] a : activity) {
            if (a[0].equals(str(user, "Id")) && id.equals(issueProject.get(a[1]))) mine.add(a);
        }
        mine.sort((a, b) -> b[2].compareTo(a[2]));
        Set<String> ids = new LinkedHashSet<>();
        for (String[] a : mine) ids.add(a[1]);
        List<JsonObject> out = new ArrayList<>();
        for (String issueId : ids) out.add(issue(issueId));
        return out;
    }

    /** The asset types of the components on the user's recent issues. */
    List<JsonObject> recentTypes(JsonObject user, String clientName, String projectId) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject issue : recentIssues(user, clientName, projectId)) {
            for (JsonElement type : Query.values(issue, "Asset.Type.Id")) ids.add(type.getAsString());
        }
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) out.add(ref(assetTypes, new JsonPrimitive(id), "asset type"));
        return out;
    }

    List<JsonObject> categoryGroups(String categoryId) {
        if (where(categories, "Id", categoryId).isEmpty()) throw new Fail(404, "Category '" + categoryId + "' was not found.");
        List<JsonObject> found = categoryGroups.get(categoryId);
        return found == null ? new ArrayList<JsonObject>() : found;
    }

    JsonObject fieldType(String id) {
        for (JsonObject type : fieldTypes) {
            if (str(type, "Id").equals(id)) return type;
        }
        throw new Fail(404, "Field type '" + id + "' was not found.");
    }

    // ---- issues ----

    JsonObject issue(String id) {
        for (JsonObject issue : issues) {
            if (str(issue, "Id").equals(id)) return issue;
        }
        return null;
    }

    String issueIdByName(String name) {
        for (JsonObject issue : issues) {
            if (name.equals(str(issue, "Name"))) return str(issue, "Id");
        }
        return null;
    }

    /** The issue if it is in a project of one of the user's workspaces, else 404. */
    JsonObject issueFor(JsonObject user, String id) {
        JsonObject issue = issue(id);
        if (issue != null) {
            for (JsonObject project : projects) {
                if (str(project, "Id").equals(issueProject.get(id))
                        && user.getAsJsonArray("Clients").contains(project.get("ClientName"))) {
                    return issue;
                }
            }
        }
        throw new Fail(404, "Issue '" + id + "' was not found.");
    }

    private JsonObject projectOf(String issueId) {
        return ref(projects, new JsonPrimitive(issueProject.get(issueId)), "project");
    }

    String create(JsonObject user, String clientName, String projectId, JsonObject body) {
        JsonObject project = project(user, clientName, projectId);
        return str(create(user, project, body, UUID.randomUUID().toString(), now()), "Id");
    }

    /** A new issue: next Number in its project, the default (first) status, CreatedBy/On, then the body. */
    private JsonObject create(JsonObject user, JsonObject project, JsonObject body, String id, String createdOn) {
        String projectId = str(project, "Id");
        int number = 0;
        for (JsonObject issue : issues) {
            if (projectId.equals(issueProject.get(str(issue, "Id")))) number = Math.max(number, issue.get("Number").getAsInt());
        }
        JsonObject issue = object("Id", id);
        issue.addProperty("Number", String.valueOf(number + 1));
        issue.add("Status", statuses.get(0).deepCopy());
        JsonObject createdBy = object("Id", str(user, "Id"));
        createdBy.addProperty("UserId", str(user, "Id"));
        createdBy.addProperty("Name", str(user, "Name"));
        createdBy.addProperty("FullNameWithCompany", fullName(user));
        createdBy.addProperty("SystemGroup", 0);
        createdBy.addProperty("PasswordExpired", false);
        createdBy.addProperty("IsLicenseAccepted", true);
        issue.add("CreatedBy", createdBy);
        issue.addProperty("CreatedOn", createdOn);
        for (String list : LISTS) issue.add(list, new JsonArray());
        issue.add("Files", new JsonArray());
        apply(issue, project, body);
        checkName(issue);
        issues.add(issue);
        issueProject.put(id, projectId);
        activity.add(new String[]{str(user, "Id"), id, createdOn});
        return issue;
    }

    /** Applies the body; a field named in `select` but absent from the body is cleared. */
    void update(JsonObject user, String id, JsonObject body, String select) {
        JsonObject issue = issueFor(user, id).deepCopy();
        apply(issue, projectOf(id), body);
        for (String name : selectNames(select)) {
            if (!body.has(name)) clear(issue, name);
        }
        checkName(issue);
        String now = now();
        issue.add("ModifiedBy", publicUser(user));
        issue.addProperty("ModifiedOn", now);
        issues.set(issues.indexOf(issue(id)), issue);
        activity.add(new String[]{str(user, "Id"), id, now});
    }

    /** References come as {"Id": …} (or a bare id in the seed) and are stored as the whole object. */
    private void apply(JsonObject issue, JsonObject project, JsonObject body) {
        String workspace = str(project, "ClientName");
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String key = e.getKey();
            JsonElement value = e.getValue();
            if (value.isJsonNull()) {
                clear(issue, key);
                continue;
            }
            switch (key) {
                case "Status": issue.add(key, ref(statuses, value, "status")); break;
                case "Priority": issue.add(key, ref(priorities, value, "priority")); break;
                case "Category": issue.add(key, ref(categories, value, "category")); break;
                case "Location": issue.add(key, ref(where(locations, "ProjectId", str(project, "Id")), value, "location")); break;
                case "Asset": issue.add(key, ref(where(assets, "ClientName", workspace), value, "asset")); break;
                case "Spaces":
                case "AssignedTo":
                case "CustomFields":
                    JsonArray list = new JsonArray();
                    for (JsonElement item : value.getAsJsonArray()) {
                        if (key.equals("Spaces")) list.add(ref(where(spaces, "ClientName", workspace), item, "space"));
                        else if (key.equals("AssignedTo")) list.add(assignee(ref(users, item, "user")));
                        else list.add(customField(item.getAsJsonObject()));
                    }
                    issue.add(key, list);
                    break;
                default:
                    if (EDITABLE.contains(key)) issue.add(key, value);
            }
        }
    }

    private static void clear(JsonObject issue, String key) {
        if (LISTS.contains(key)) issue.add(key, new JsonArray());
        else if (EDITABLE.contains(key)) issue.remove(key);
    }

    private static void checkName(JsonObject issue) {
        if (!issue.has("Name") || str(issue, "Name").trim().isEmpty()) {
            throw new Fail(400, "Value cannot be null. Parameter name: Name");
        }
    }

    private static JsonObject assignee(JsonObject user) {
        JsonObject out = publicUser(user);
        out.addProperty("FullNameWithCompany", fullName(user));
        return out;
    }

    private static String fullName(JsonObject user) {
        return str(user, "Name") + " (" + str(user.getAsJsonObject("Organization"), "Name") + ")";
    }

    /** {Id, Value} → {Value, CustomFieldDefinition}; Id is the field's or its group row's; YesNo is kept as 1/0. */
    private JsonObject customField(JsonObject item) {
        String id = str(item, "Id");
        JsonObject definition = null;
        for (JsonObject field : fields) {
            if (str(field, "Id").equals(id)) definition = field.deepCopy();
        }
        List<JsonObject> allGroups = new ArrayList<>(groups);
        for (List<JsonObject> more : categoryGroups.values()) allGroups.addAll(more);
        for (JsonObject group : allGroups) {
            for (JsonElement row : group.getAsJsonArray("Fields")) {
                if (definition == null && str(row.getAsJsonObject(), "Id").equals(id)) {
                    definition = row.getAsJsonObject().getAsJsonObject("Field").deepCopy();
                }
            }
        }
        if (definition == null) throw new Fail(400, "Unknown custom field '" + id + "'.");
        JsonElement value = item.get("Value");
        if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()
                && Query.values(definition, "FieldType.Name").contains(new JsonPrimitive("YesNo"))) {
            value = new JsonPrimitive(value.getAsBoolean() ? 1 : 0);
        }
        JsonObject out = new JsonObject();
        out.add("Value", value);
        out.add("CustomFieldDefinition", definition);
        return out;
    }

    /** The top-level names of a `select` header such as {"Status","Name"} or {"Id","Status":{"Name"}}. */
    static List<String> selectNames(String select) {
        List<String> names = new ArrayList<>();
        int depth = 0;
        for (int i = 0; select != null && i < select.length(); i++) {
            char c = select.charAt(i);
            if (c == '{') depth++;
            else if (c == '}') depth--;
            else if (c == '"') {
                int end = select.indexOf('"', i + 1);
                if (end < 0) break;
                if (depth == 1) names.add(select.substring(i + 1, end));
                i = end;
            }
        }
        return names;
    }

    // ---- comments and files ----

    List<JsonObject> comments(JsonObject user, String issueId) {
        issueFor(user, issueId);
        List<JsonObject> found = comments.get(issueId);
        return found == null ? new ArrayList<JsonObject>() : found;
    }

    /** Text and images of one upload: the text goes with the first image, each further image is its own comment. */
    void upload(JsonObject user, String issueId, String text, List<byte[]> images) {
        issueFor(user, issueId);
        comment(user, issueId, text, images, now(), false);
    }

    private void comment(JsonObject user, String issueId, String text, List<byte[]> images, String time, boolean system) {
        int i = 0;
        do {
            JsonObject c = object("Id", UUID.randomUUID().toString());
            c.addProperty("Comment", i == 0 ? text : "");
            c.addProperty("Timestamp", time);
            c.addProperty("IsSystem", system);
            JsonObject sender = object("UserId", str(user, "Id"));
            sender.addProperty("Id", str(user, "Id"));
            sender.addProperty("Name", str(user, "Name"));
            c.add("Sender", sender);
            if (i < images.size()) {
                byte[] image = images.get(i);
                JsonObject issue = issue(issueId);
                c.addProperty("FileId", addFile(issue, imageType(image), "image-" + (issue.getAsJsonArray("Files").size() + 1), image));
                c.addProperty("Preview", preview(image));
            }
            if (!comments.containsKey(issueId)) comments.put(issueId, new ArrayList<JsonObject>());
            comments.get(issueId).add(c);
        } while (++i < images.size());
        activity.add(new String[]{str(user, "Id"), issueId, time});
    }

    private String addFile(JsonObject issue, String type, String name, byte[] bytes) {
        String id = UUID.randomUUID().toString();
        files.put(id, new StoredFile(type, bytes, str(issue, "Id")));
        JsonObject file = object("Id", id);
        file.addProperty("ContentType", type);
        file.addProperty("Source", name);
        issue.getAsJsonArray("Files").add(file);
        return id;
    }

    StoredFile download(JsonObject user, String id) {
        StoredFile file = files.get(id);
        if (file == null) throw new Fail(404, "File '" + id + "' was not found.");
        issueFor(user, file.issueId);
        return file;
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        return "application/octet-stream";
    }

    /** A PNG thumbnail (at most 240 px) of the image, base64; null when it is no image. */
    private static String preview(byte[] image) {
        try {
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(image));
            if (source == null) return null;
            double scale = Math.min(1.0, 240.0 / Math.max(source.getWidth(), source.getHeight()));
            BufferedImage small = new BufferedImage(Math.max(1, (int) (source.getWidth() * scale)),
                    Math.max(1, (int) (source.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = small.createGraphics();
            g.drawImage(source, 0, 0, small.getWidth(), small.getHeight(), null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    /** The seeded image comments' pictures: a small PNG, a different colour each. */
    private static byte[] png(int n) {
        BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(n * 0.3f, 0.6f, 0.9f));
        g.fillRect(0, 0, 96, 64);
        g.setColor(Color.DARK_GRAY);
        g.fillOval(28, 12, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The seeded voice note: 1.5 s of a 440 Hz tone, 8 kHz 16-bit mono PCM WAV. */
    private static byte[] wav() {
        int samples = 12000, size = samples * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(size);
        for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        return b.array();
    }

    // ---- helpers ----

    static String now() {
        return ISO.format(Instant.now());
    }

    private static void datesFromNow(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> member : e.getAsJsonObject().entrySet()) {
                Matcher m = member.getValue().isJsonPrimitive() ? RELATIVE.matcher(member.getValue().getAsString()) : null;
                if (m != null && m.matches()) {
                    ChronoUnit unit = m.group(2).equals("d") ? ChronoUnit.DAYS : m.group(2).equals("h") ? ChronoUnit.HOURS : ChronoUnit.MINUTES;
                    member.setValue(new JsonPrimitive(ISO.format(Instant.now().plus(Long.parseLong(m.group(1)), unit))));
                } else {
                    datesFromNow(member.getValue());
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) datesFromNow(item);
        }
    }

    private List<JsonObject> groups(JsonArray seed) {
        List<JsonObject> out = objects(seed);
        for (JsonObject group : out) {
            for (JsonElement row : group.getAsJsonArray("Fields")) {
                JsonObject r = row.getAsJsonObject();
                r.add("Field", ref(fields, r.get("Field"), "field"));
            }
        }
        return out;
    }

    private static List<JsonObject> objects(JsonObject seed, String name) {
        return seed.has(name) ? objects(seed.getAsJsonArray(name)) : new ArrayList<JsonObject>();
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<JsonObject> where(List<JsonObject> list, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            if (value.equals(str(o, key))) out.add(o);
        }
        return out;
    }

    private static JsonObject ref(List<JsonObject> list, JsonElement r, String what) {
        String id = r != null && r.isJsonObject() ? str(r.getAsJsonObject(), "Id") : r != null ? r.getAsString() : null;
        for (JsonObject o : list) {
            if (str(o, "Id").equals(id)) return o.deepCopy();
        }
        throw new Fail(400, "Unknown " + what + " '" + id + "'.");
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject object(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }
}
