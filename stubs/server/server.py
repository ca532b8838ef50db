"""Stand-in for the listings backend that the app calls (the calls are listed in shared/API.md).

Answers every call under /api/v1.0/<path> from an in-memory store seeded from seed.json
beside this file, and draws plain solid-colour PNGs for the photo URLs of that data
(/uploads/...png). One process, http on port 80 and https on 443 (certificate run/cert.pem,
key run/key.pem, which start.sh makes). It logs to standard error; start.sh sends that to
run/server.log. A text message that a phone would receive (the password reset code) is
written to the log as "SMS to <mobile>: ...".
"""
import colorsys
import datetime
import http.server
import json
import os
import random
import ssl
import struct
import sys
import threading
import zlib
from urllib.parse import parse_qsl, unquote_to_bytes, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
API = "/api/v1.0/"
PAGE = 10  # rows a list call hands back; pageLimit is the offset, the rows the app already holds
LISTING = ["post_id", "product_id", "category_name", "title", "description", "address", "cover_photo",
           "photo1", "photo2", "photo3", "photo4", "photo5", "photo6", "price", "price_word", "area",
           "mud_type", "bed", "bath", "kitchen", "road_length", "latitude", "longitude", "status",
           "owner_name", "owner_mobile", "owner_email", "owner_account", "approve_status", "total_viewers",
           "submit_date", "property_facility", "facility_id", "facility_name", "owner_mobile2", "faceto",
           "built_in", "living", "nearby", "house_type", "lease_until"]
PROFILE = ["user_id", "name", "email", "mobile", "current_address", "photo", "cover_image"]
CLASSIFIED = ["category_name", "description", "address", "phone", "phone2", "datetime", "status"]
NEWS = ["id", "photo", "submit_date", "source", "title", "viewers", "status"]
DECOR = ["thumb_photo", "photo", "category_id", "title"]
CATEGORIES = {"1": ("House", "H"), "2": ("Land", "L"), "5": ("Business", "B")}

lock = threading.Lock()
with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as f:
    db = json.load(f)
users = {u["user_id"]: u for u in db["users"]}
posts = {p["post_id"]: p for p in db["posts"]}
favorites = db["favorites"]  # user_id -> post ids, oldest first
signed_in = set()            # user ids signed in (auth/login) and not signed out since
reset_codes = {}             # mobile -> reset code sent to it
orders = []


def log(text):
    sys.stderr.write("%s %s\n" % (datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S"), text))


def ok(message="", **fields):
    return dict(success="true", message=message, **fields)


def fail(message, **fields):
    return dict(success="false", message=message, **fields)


def page(rows, q):
    try:
        start = max(0, int(q.get("pageLimit") or 0))
    except ValueError:
        start = 0
    return rows[start:start + PAGE]


def pick(row, keys):
    return {k: row[k] for k in keys}


def listing(p, user_id):
    row = pick(p, LISTING)
    row["isFavorite"] = "yes" if p["post_id"] in favorites.get(user_id or "", []) else "no"
    return row


def newest(rows, key):
    return sorted(rows, key=lambda r: int(r[key]), reverse=True)


def published(category_id=None):
    return [p for p in newest(posts.values(), "post_id")
            if p["approve_status"] == "Active" and p["status"] == "Active"
            and (not category_id or p["category_id"] == category_id)]


def missing(q, *names):
    return [n for n in names if not q.get(n, "").strip()]


def signed_user(q, **empty):
    """The signed-in user that q's user_id names, or the failure reply."""
    user = users.get(q.get("user_id", ""))
    if user is None:
        return None, fail("Unknown user", **empty)
    if user["user_id"] not in signed_in:
        return None, fail("Please sign in first", **empty)
    return user, None


def taken(field, value, user_id=None):
    return any(u[field].lower() == value.lower() and u["user_id"] != user_id for u in users.values())


def price_word(price):
    digits = price.replace(",", "").strip()
    if not digits.isdigit():
        return ""
    crore, rest = divmod(int(digits), 10000000)
    lakh = rest // 100000
    return " ".join(w for w in ["%d Crore" % crore if crore else "", "%d Lakh" % lakh if lakh else ""] if w)


# --- posts -------------------------------------------------------------------------------------

def post_list(q):
    # allPostList, allPostListWithBookmark, postList, postListWithBookmark: published posts,
    # newest first, of one category when category_id is given, isFavorite for the user_id given.
    return ok(data=[listing(p, q.get("user_id")) for p in page(published(q.get("category_id")), q)])


def post_view(q):
    p = posts.get(q.get("post_id", ""))
    if p is None:
        return fail("No post with this id", data=[])
    return ok(data=[listing(p, q.get("user_id"))])


def update_viewers(q):
    p = posts.get(q.get("post_id", ""))
    if p is None:
        return fail("No post with this id")
    p["total_viewers"] = str(int(p["total_viewers"]) + 1)
    return ok("Viewers updated")


def search_post(q):
    address = q.get("address", "").strip().lower()
    rows = [p for p in published(q.get("category_id")) if address in p["address"].lower()]
    return ok(data=[listing(p, q.get("user_id")) for p in page(rows, q)])


# --- profile -----------------------------------------------------------------------------------

def update_favorite(q):
    user, error = signed_user(q)
    if error:
        return error
    post_id = q.get("post_id", "")
    if post_id not in posts:
        return fail("No post with this id")
    saved = favorites.setdefault(user["user_id"], [])
    if post_id in saved:
        return fail("This post is already in your bookmarks")
    saved.append(post_id)
    return ok("Added to your bookmarks")


def update_unfavorite(q):
    user, error = signed_user(q)
    if error:
        return error
    saved = favorites.setdefault(user["user_id"], [])
    if q.get("post_id", "") not in saved:
        return fail("This post is not in your bookmarks")
    saved.remove(q["post_id"])
    return ok("Removed from your bookmarks")


def favorite_post_list(q):
    user, error = signed_user(q, data=[])
    if error:
        return error
    rows = [posts[i] for i in reversed(favorites.get(user["user_id"], [])) if i in posts]
    return ok(data=[listing(p, user["user_id"]) for p in page(rows, q)])


def remove_all_favorite(q):
    user, error = signed_user(q)
    if error:
        return error
    favorites[user["user_id"]] = []
    return ok("All bookmarks removed")


def profile_post_list(q):
    user, error = signed_user(q, data=[])
    if error:
        return error
    rows = [p for p in newest(posts.values(), "post_id") if p["owner_account"] == user["user_id"]]
    return ok(data=[listing(p, user["user_id"]) for p in page(rows, q)])


def profile_classified(q):
    user, error = signed_user(q, data=[])
    if error:
        return error
    rows = [c for c in newest(db["classifieds"], "id") if c["user_id"] == user["user_id"]]
    return ok(data=[pick(c, CLASSIFIED) for c in page(rows, q)])


def classified_list(q):
    rows = [c for c in newest(db["classifieds"], "id")
            if c["status"] == "Active" and c["category_id"] == q.get("category_id")]
    return ok(data=[pick(c, CLASSIFIED) for c in page(rows, q)])


def post_classified(q):
    user, error = signed_user(q)
    if error:
        return error
    category = q.get("category_id", "")
    if category not in ("1", "2"):
        return fail("Choose House or Land")
    if missing(q, "description", "phone", "address"):
        return fail("Please fill in the description, phone and address")
    db["classifieds"].append(dict(
        id=str(max(int(c["id"]) for c in db["classifieds"]) + 1), user_id=user["user_id"],
        category_id=category, category_name=CATEGORIES[category][0], description=q["description"].strip(),
        address=q["address"].strip(), phone=q["phone"].strip(), phone2="",
        datetime=datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S"), status="Active"))
    return ok("Your classified ad has been posted")


def post_property(q):
    user, error = signed_user(q)
    if error:
        return error
    category = q.get("category_id", "")
    if category not in CATEGORIES:
        return fail("Choose House, Land or Business")
    if missing(q, "title", "address", "price"):
        return fail("Please fill in the title, address and price")
    post_id = str(max(int(i) for i in posts) + 1)
    name, letter = CATEGORIES[category]
    p = {k: "" for k in LISTING}
    p.update({k: q.get(k, "").strip() for k in ["title", "description", "address", "price", "area", "bed", "bath",
                                                  "kitchen", "road_length", "lease_until", "owner_mobile"]})
    p.update(post_id=post_id, product_id="%s-%d" % (letter, 1000 + int(post_id)), category_id=category,
             category_name=name, price_word=price_word(p["price"]), latitude="0", longitude="0",
             status="Inactive", approve_status="Pending", owner_name=user["name"], owner_email=user["email"],
             owner_mobile=p["owner_mobile"] or user["mobile"], owner_account=user["user_id"],
             total_viewers="0", submit_date=datetime.date.today().isoformat())
    posts[post_id] = p
    return ok("Your listing has been submitted and will show once it is published")


def change_password(q):
    user, error = signed_user(q)
    if error:
        return error
    if q.get("old_password", "") != user["password"]:
        return fail("Your current password is wrong")
    if missing(q, "new_password"):
        return fail("Enter a new password")
    if q["new_password"] != q.get("re_new_password", ""):
        return fail("The new passwords do not match")
    user["password"] = q["new_password"]
    signed_in.discard(user["user_id"])
    return ok("Password changed. Please sign in again")


def update_profile(q):
    user, error = signed_user(q, data=[])
    if error:
        return error
    if missing(q, "name", "mobile", "email"):
        return fail("Please fill in the name, mobile and email", data=[])
    if taken("mobile", q["mobile"].strip(), user["user_id"]):
        return fail("This mobile number belongs to another account", data=[])
    if taken("email", q["email"].strip(), user["user_id"]):
        return fail("This email belongs to another account", data=[])
    user.update({k: q.get(k, "").strip() for k in ["name", "mobile", "email", "current_address"]})
    return ok("Profile updated", data=[pick(user, PROFILE)])


# --- auth --------------------------------------------------------------------------------------

def register(q):
    gaps = missing(q, "name", "mobile", "email", "current_address", "password", "confirm_password")
    if gaps:
        return fail("Please fill in: " + ", ".join(gaps))
    if q["password"] != q["confirm_password"]:
        return fail("The passwords do not match")
    if taken("mobile", q["mobile"].strip()):
        return fail("This mobile number is already registered")
    if taken("email", q["email"].strip()):
        return fail("This email is already registered")
    user_id = str(max(int(i) for i in users) + 1)
    users[user_id] = dict({k: q[k].strip() for k in ["name", "mobile", "email", "current_address"]},
                          user_id=user_id, photo="", cover_image="", password=q["password"])
    return ok("Registration successful. Please sign in")


def login(q):
    name = q.get("username", "").strip().lower()
    user = next((u for u in users.values() if name and name in (u["mobile"], u["email"].lower())), None)
    if user is None:
        return fail("No account with this mobile number or email", data=[])
    if q.get("password", "") != user["password"]:
        return fail("Wrong password", data=[])
    signed_in.add(user["user_id"])
    return ok("Signed in", data=[pick(user, PROFILE)])


def reset_password(q):
    # The first request for a mobile sends it a code (written to the log as a text message);
    # a request with that code sets the new password.
    mobile = q.get("mobile", "").strip()
    user = next((u for u in users.values() if mobile and u["mobile"] == mobile), None)
    if user is None:
        return fail("No account with this mobile number")
    if mobile not in reset_codes:
        reset_codes[mobile] = "%06d" % random.randint(0, 999999)
        log("SMS to %s: your password reset code is %s" % (mobile, reset_codes[mobile]))
        return fail("A reset code has been sent to %s. Enter it with your new password" % mobile)
    if q.get("code", "").strip() != reset_codes[mobile]:
        return fail("The reset code is wrong")
    if missing(q, "new_password"):
        return fail("Enter a new password")
    if q["new_password"] != q.get("re_new_password", ""):
        return fail("The new passwords do not match")
    del reset_codes[mobile]
    user["password"] = q["new_password"]
    signed_in.discard(user["user_id"])
    return ok("Your password has been reset. Please sign in")


def logout(q):
    user = users.get(q.get("user_id", ""))
    if user is None:
        return fail("Unknown user")
    signed_in.discard(user["user_id"])
    return ok("Signed out")


# --- misc, packages, decor, directories, news ------------------------------------------------

def get_push_status(q):
    if missing(q, "device_token"):
        return fail("No device token", push_status="")
    status = db["push"].get(q["device_token"], {}).get("push_status", "enable")
    return ok("Push notifications are %sd" % status, push_status=status)


def update_push_setting(q):
    if missing(q, "device_token"):
        return fail("No device token", push_status="")
    status = q.get("push_status", "")
    if status not in ("enable", "disable"):
        return fail("push_status must be enable or disable", push_status="")
    db["push"][q["device_token"]] = dict(push_status=status, push_device_token=q.get("push_device_token", ""),
                                         device_type=q.get("device_type", ""))
    return ok("Push notifications %sd" % status, push_status=status)


def find_package(package_id):
    return next((p for p in db["packages"] if p["package_id"] == package_id), None)


def package_info(q):
    package = find_package(q.get("package_id", ""))
    if package is None:
        return fail("No package with this id", data=[])
    return ok(data=package["features"])


def order_package(q):
    package = find_package(q.get("package_id", ""))
    if package is None:
        return fail("No package with this id")
    if q.get("category_id", "") not in ("1", "2"):
        return fail("Choose House or Land")
    if missing(q, "name", "email", "mobile"):
        return fail("Please fill in your name, email and mobile")
    orders.append({k: q.get(k, "") for k in ["package_id", "category_id", "name", "email", "mobile", "price",
                                             "description"]})
    log("order %d: %s package for %s" % (len(orders), package["title"], q["mobile"]))
    return ok("Thank you %s, your order for the %s package has been received" % (q["name"].strip(), package["title"]))


def decor_list(q):
    rows = [d for d in db["decor"] if not q.get("category_id") or d["category_id"] == q["category_id"]]
    return ok(count=str(len(rows)), data=[pick(d, DECOR) for d in page(rows, q)])


def directory_list(q):
    return ok(data=[dict(directory_id=d["directory_id"], directory_name=d["directory_name"],
                         count=str(len(d["entries"])), directory_image=d["directory_image"])
                    for d in db["directories"]])


def directory_info(q):
    directory = next((d for d in db["directories"] if d["directory_id"] == q.get("directory_id")), None)
    if directory is None:
        return fail("No directory with this id", data=[])
    return ok(data=page(directory["entries"], q))


def all_news(q):
    rows = [n for n in newest(db["news"], "id") if n["status"] == "Active"]
    return ok(data=[pick(n, NEWS) for n in page(rows, q)])


def news_view(q):
    item = next((n for n in db["news"] if n["id"] == q.get("news_id", "")), None)
    if item is None:
        return fail("No news with this id", data=[])
    item["viewers"] = str(int(item["viewers"]) + 1)
    return ok(data=[pick(item, NEWS + ["description"])])


ROUTES = {
    "post/allPostList": ("GET", post_list),
    "post/allPostListWithBookmark": ("GET", post_list),
    "post/postList": ("GET", post_list),
    "post/postListWithBookmark": ("GET", post_list),
    "post/postView": ("GET", post_view),
    "post/updateViewers": ("POST", update_viewers),
    "search/searchPost": ("GET", search_post),
    "profile/updateFavorite": ("POST", update_favorite),
    "profile/updateUnFavorite": ("POST", update_unfavorite),
    "profile/favoritePostList": ("GET", favorite_post_list),
    "profile/removeAllFavorite": ("POST", remove_all_favorite),
    "profile/profilePostList": ("GET", profile_post_list),
    "profile/profileClassified": ("GET", profile_classified),
    "profile/postClassified": ("POST", post_classified),
    "profile/postProperty": ("POST", post_property),
    "profile/changePassword": ("POST", change_password),
    "profile/updateProfile": ("POST", update_profile),
    "classified/postList": ("GET", classified_list),
    "auth/register": ("POST", register),
    "auth/login": ("POST", login),
    "auth/resetPasswordWithMobile": ("POST", reset_password),
    "auth/logout": ("POST", logout),
    "misc/getPushStatus": ("GET", get_push_status),
    "misc/updatePushSetting": ("POST", update_push_setting),
    "package/packageInfo": ("GET", package_info),
    "package/orderPackage": ("POST", order_package),
    "decor/allDecor": ("GET", decor_list),
    "decor/listDecor": ("GET", decor_list),
    "directories/directoryList": ("GET", directory_list),
    "directories/directoryInfo": ("GET", directory_info),
    "news/allNews": ("GET", all_news),
    "news/newsView": ("GET", news_view),
}


# --- placeholder images ------------------------------------------------------------------------

def image_paths(value):
    if isinstance(value, dict):
        value = list(value.values())
    if isinstance(value, list):
        return set().union(*[image_paths(v) for v in value]) if value else set()
    is_photo = isinstance(value, str) and value.startswith("http") and value.endswith(".png")
    return {urlsplit(value).path} if is_photo else set()


IMAGES = image_paths(db)
HUES = {"posts": 0.58, "users": 0.08, "news": 0.0, "decor": 0.8, "directories": 0.45}


def png(path):
    """A solid rectangle, its hue telling the kind of photo and its shade the photo."""
    crc = zlib.crc32(path.encode())
    hue = HUES.get(path.split("/")[2], 0.15) + (crc % 9 - 4) / 100.0
    rgb = bytes(int(c * 255) for c in colorsys.hls_to_rgb(hue % 1.0, 0.4 + (crc >> 8) % 20 / 100.0, 0.55))
    w, h = (96, 72) if "thumb" in path else (320, 240)
    raw = b"".join(b"\0" + rgb * w for _ in range(h))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


# --- HTTP --------------------------------------------------------------------------------------

def parse_query(qs):
    # The app puts values in the query unencoded, except address (URLEncoder, UTF-8).
    params = {}
    for part in qs.split("&"):
        key, _, value = part.partition("=")
        raw = value.encode("latin-1")
        if key == "address":
            raw = unquote_to_bytes(raw.replace(b"+", b" "))
        if key:
            params[key] = raw.decode("utf-8", "replace")
    return params


def form_text(text, charset):
    # The app's form entity is ISO-8859-1 and says no charset; other clients send UTF-8.
    raw = text.encode("latin-1")
    if charset:
        return raw.decode(charset, "replace")
    try:
        return raw.decode("utf-8")
    except UnicodeDecodeError:
        return raw.decode("latin-1")


class Handler(http.server.BaseHTTPRequestHandler):
    server_version = "ListingsStandIn/1.0"
    protocol_version = "HTTP/1.1"  # answers the client's "Expect: 100-continue" at once
    timeout = 60                   # an idle kept-alive connection is closed after this

    def parse_request(self):
        # A raw space in a query value would split the request line: keep the target whole.
        self.target = None
        words = self.raw_requestline.split()
        if len(words) > 3 and words[-1].startswith(b"HTTP/"):
            self.raw_requestline = b" ".join([words[0], b"%20".join(words[1:-1]), words[-1]]) + b"\r\n"
            self.target = b" ".join(words[1:-1]).decode("latin-1")
        return super().parse_request()

    def do_GET(self):
        self.answer("GET")

    def do_POST(self):
        self.answer("POST")

    def do_HEAD(self):
        self.answer("HEAD")

    def answer(self, method):
        path, _, qs = (self.target or self.path).partition("?")
        if path in IMAGES and method in ("GET", "HEAD"):
            return self.send(200, png(path), "image/png", method)
        params = parse_query(qs)
        if method == "POST":
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            charset = self.headers.get_content_charset()
            for key, value in parse_qsl(body.decode("latin-1"), keep_blank_values=True, encoding="latin-1"):
                value = form_text(value, charset)
                if value or key not in params:  # a name sent twice keeps its non-empty value
                    params[key] = value
        route = ROUTES.get(path[len(API):].strip("/")) if path.startswith(API) else None
        if route is None:
            status, reply = 404, fail("No such call: " + path)
        elif route[0] != method:
            status, reply = 405, fail("%s takes %s" % (path, route[0]))
        else:
            with lock:
                status, reply = 200, route[1](params)
        if method == "POST":
            self.log_message("form %s -> %s %s", {k: v for k, v in params.items() if "password" not in k},
                             reply["success"], reply.get("message", ""))
        self.send(status, json.dumps(reply).encode(), "application/json; charset=utf-8", method)

    def send(self, status, body, kind, method):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if method != "HEAD":
            self.wfile.write(body)

    def log_message(self, fmt, *args):
        log("%s %s" % (self.address_string(), fmt % args))


class Server(http.server.ThreadingHTTPServer):
    def handle_error(self, request, client_address):
        # e.g. a client that does not trust the certificate: one line, no traceback
        log("%s %r" % (client_address[0], sys.exc_info()[1]))


def main():
    servers = [Server(("", 80), Handler)]
    https = Server(("", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "run", "cert.pem"), os.path.join(HERE, "run", "key.pem"))
    https.socket = context.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    servers.append(https)
    for server in servers:
        threading.Thread(target=server.serve_forever, daemon=True).start()
    log("listings stand-in serving http on 80 and https on 443, %d posts, %d users" % (len(posts), len(users)))
    threading.Event().wait()


if __name__ == "__main__":
    main()
