-- Prosody 0.12 config for local runs and tests of the app's XMPP side (Smack 3.2.1 client).
-- Not the system service: start it in the foreground from a script, from any checkout path:
--   prosody --config <checkout>/stubs/prosody/prosody.cfg.lua -F
-- Accounts (made by the backend):
--   prosodyctl --config <checkout>/stubs/prosody/prosody.cfg.lua register <user> chat.example <password>
-- Environment:
--   PROSODY_STUB_DIR   data dir; also holds prosody.pid and prosody.log
--                      (default: <dir of this file>/data, git-ignored)
--   PROSODY_C2S_PORT   client port on 127.0.0.1 (default 5222)
-- Test-only security: no TLS, PLAIN auth over plain TCP (Smack 3.2.1 has no SCRAM). Loopback only.

local function config_dir()
	local src = debug.getinfo(1, "S").source:gsub("^@", "")
	local dir = src:match("^(.*)/[^/]*$") or "."
	if dir:sub(1, 1) ~= "/" then
		local ok, lfs = pcall(require, "lfs")
		local cwd = (ok and lfs.currentdir()) or os.getenv("PWD") or "."
		dir = (dir == ".") and cwd or (cwd .. "/" .. dir)
	end
	return dir
end

local env_dir = os.getenv("PROSODY_STUB_DIR")
local stub_dir = (env_dir and env_dir ~= "") and env_dir or (config_dir() .. "/data")
os.execute("mkdir -p '" .. stub_dir:gsub("'", "'\\''") .. "/certs'")

data_path = stub_dir
pidfile = stub_dir .. "/prosody.pid"
log = {
	{ levels = { min = "info" }, to = "file", filename = stub_dir .. "/prosody.log" };
	{ levels = { min = "error" }, to = "console" };
}

-- Runs as whatever user starts it (root on CI): no switch to the 'prosody' user,
-- and prosodyctl register writes files as the same user the server reads them as.
run_as_root = true
-- Foreground: plain `prosody` (without -D) never daemonizes in 0.12; pass -F to be explicit.
-- (The config option "daemonize" is deprecated in 0.12, so it is not set here.)

-- Listen on loopback, c2s only.
interfaces = { "127.0.0.1" }
local_interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(os.getenv("PROSODY_C2S_PORT") or "") or 5222 }
c2s_direct_tls_ports = {}
s2s_ports = {}
component_ports = {}
http_ports = {}
https_ports = {}
certificates = stub_dir .. "/certs"   -- empty: no TLS; only keeps certmanager from looking elsewhere

-- Own small modules (stubs/prosody/modules); mod_vjud comes from the prosody-modules package
-- (/usr/lib/prosody/modules/mod_vjud/mod_vjud.lua, in the default plugin path).
plugin_paths = { config_dir() .. "/modules" }

modules_enabled = {
	"roster";      -- rosters and groups
	"saslauth";    -- SASL login
	"disco";       -- service discovery (MUC and search components)
	"vcard";       -- vcard-temp stored as raw XML: custom fields (HOSPITAL, AVATAR, ...) survive
	"offline";     -- store messages for offline users
	"ping";        -- XEP-0199
	"carbons";
	"private";
	"blocklist";
	"time";
	"version";
	"uptime";
	"posix";       -- pid file, signal handling (SIGTERM = clean stop)
	"smack3_compat"; -- stubs/prosody/modules: Smack 3.2.1 shims (MUC create status, "stream:error (conflict)")
}
-- Not loaded on purpose: "vcard_legacy"/"vcard4" (would drop custom vCard fields), "tls" (no certs),
-- "register" (accounts come from prosodyctl), "limits" (no rate limits in tests).
modules_disabled = { "s2s"; "s2s_auth_certs"; "dialback" }

authentication = "internal_plain"      -- plain-text password store: PLAIN offered
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false
storage = "internal"

VirtualHost "chat.example"

Component "conference.chat.example" "muc"
	name = "Chat rooms"
	modules_enabled = { "smack3_compat" } -- muc#owner affiliation items (grantOwnership, getOwners) for Smack 3.2.1
	restrict_room_creation = false
	muc_room_default_persistent = true
	muc_room_default_public = true
	muc_room_default_members_only = false
	muc_room_default_allow_member_invites = true

-- XEP-0055 user search over the vCard store of chat.example (prosody-modules: mod_vjud).
Component "search.chat.example" "vjud"
	name = "User search"
	vjud_mode = "all"
	vjud_search_domain = "chat.example"
	modules_enabled = { "smack3_compat" } -- keeps mod_vjud from crashing on searches without an email
