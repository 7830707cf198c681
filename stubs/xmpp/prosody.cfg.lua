-- Stand-in chat server for the tests: Debian's prosody on loopback, serving the app's XMPP host
-- (xmpp.example, mapped to 127.0.0.1 by stubs/server/data/hosts) on port 5222 with plain
-- authentication and no TLS. The chat test starts it (prosody --config this file) with
-- PROSODY_DATA naming a fresh folder, after registering the users with prosodyctl.
local data = os.getenv("PROSODY_DATA") or "/tmp/prosody-data"
data_path = data
pidfile = data .. "/prosody.pid"
daemonize = false
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "posix" }
modules_disabled = { "s2s" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
log = { { levels = { min = "warn" }, to = "console" } }

VirtualHost "xmpp.example"
