-- Smack 3.2.1 compatibility shims (test/dev server only): MUC create and affiliations, stream error names, vjud search.
-- Load it globally (acts on the user VirtualHost) AND on the MUC and vjud components; it picks its job
-- by host type / component module.
--
-- 1. VirtualHost: Prosody sends the room creator's self-presence with <status code='201'/> before
--    <status code='110'/>. Smack 3.2.1 keeps only the LAST <status/> of a muc#user <x/>, so
--    MultiUserChat.create() misses the 201 ("Creation failed - Missing acknowledge of room
--    creation.") and leaves the new room. The 201 status is moved to the end on its way to the client.
--    Also on the VirtualHost: stream errors go out without their <text/> child. Smack 3.2.1 names a
--    stream error after its LAST child element, so the "Replaced by new connection" text of a
--    session conflict would give "stream:error (text)" instead of "stream:error (conflict)"
--    (which the app checks for its "logged in elsewhere" flow).
--
-- 2. MUC component: Smack 3.2.1 changes and lists owner/admin affiliations (grantOwnership,
--    revokeOwnership, grantAdmin, revokeAdmin, getOwners, getAdmins) with an <item/> inside a
--    muc#owner query (old XEP-0045). Prosody only does affiliations in muc#admin and answers
--    service-unavailable. Such queries are handed to Prosody's muc#admin handlers, one item at a
--    time; replies are given back in the muc#owner namespace that Smack expects.
--
-- 3. vjud component (prosody-modules mod_vjud, Debian 0.0~hg20230223): a search without an <email/>
--    of 2+ characters crashes the module on Prosody 0.12 (jid.split(false) -> Lua error, no reply,
--    Smack times out). A search by first/last/nick without email gets an <email/> of two spaces,
--    which matches no address, so the search runs by first/last/nick as intended.

local st = require "util.stanza";

local xmlns_muc_user = "http://jabber.org/protocol/muc#user";
local xmlns_muc_owner = "http://jabber.org/protocol/muc#owner";
local xmlns_muc_admin = "http://jabber.org/protocol/muc#admin";

if module:get_host_type() ~= "component" then
	module:hook("presence/full", function (event)
		local x = event.stanza:get_child("x", xmlns_muc_user);
		if not x then return; end
		local created;
		x:maptags(function (tag)
			if tag.name == "status" and tag.attr.code == "201" then
				created = tag;
				return nil;
			end
			return tag;
		end);
		if created then
			x:add_direct_child(created);
		end
	end, 1000);
	module:hook("pre-session-close", function (event)
		local reason = event.reason;
		if type(reason) == "table" and reason.condition and reason.text then
			event.reason = { condition = reason.condition; extra = reason.extra };
		end
	end);
	return;
end

local component_module = module:get_option_string("component_module");

if component_module == "vjud" then
	module:hook("iq/host/jabber:iq:search:query", function (event)
		local stanza = event.stanza;
		if stanza.attr.type ~= "set" then return; end
		local query = stanza.tags[1];
		local function long(name) return #(query:get_child_text(name) or "") >= 2; end
		-- Leave alone: searches by email (work as is) and searches with no usable field (vjud answers
		-- not-acceptable; Smack 3.2.1 sends a data form first and falls back to the simple form on error).
		if long("email") or not (long("first") or long("last") or long("nick")) then return; end
		local email = query:get_child("email");
		if email then
			query:maptags(function (tag) if tag.name == "email" then return nil; end return tag; end);
		end
		query:text_tag("email", "  ");
	end, 10);
	return;
elseif component_module ~= "muc" then
	return;
end

-- MUC component
local function to_admin_ns(el)
	if el.attr.xmlns == xmlns_muc_owner then el.attr.xmlns = xmlns_muc_admin; end
end

-- Runs Prosody's muc#admin handler for `stanza` and returns the reply it produced.
local function run_admin(event, stanza, kind)
	local reply;
	local origin = setmetatable({ send = function (s) reply = s; return true; end }, { __index = event.origin });
	module:fire_event(kind .. "/" .. xmlns_muc_admin .. ":query", { origin = origin, stanza = stanza });
	return reply;
end

local function back_to_owner_ns(reply)
	local q = reply and reply.tags[1];
	if q and q.name == "query" and q.attr.xmlns == xmlns_muc_admin then
		q.attr.xmlns = xmlns_muc_owner;
	end
	return reply;
end

local function admin_query(stanza, items)
	local q = st.iq({ type = stanza.attr.type, id = stanza.attr.id, from = stanza.attr.from, to = stanza.attr.to })
		:query(xmlns_muc_admin);
	for _, item in ipairs(items) do
		local it = st.clone(item);
		to_admin_ns(it);
		q:add_child(it);
	end
	return q;
end

local function handle_owner_items(event)
	local stanza = event.stanza;
	local query = stanza.tags[1];
	if not query or not query:get_child("item", xmlns_muc_owner) then
		return; -- config form / destroy: Prosody's own handler
	end
	local kind = "iq-" .. stanza.attr.type .. "/bare";
	local items = {};
	for item in query:childtags("item", xmlns_muc_owner) do items[#items + 1] = item; end

	if stanza.attr.type == "get" then
		local reply = run_admin(event, admin_query(stanza, items), kind);
		event.origin.send(back_to_owner_ns(reply) or st.error_reply(stanza, "cancel", "service-unavailable"));
		return true;
	end

	-- set: one admin query per item, stop at the first error
	for _, item in ipairs(items) do
		local reply = run_admin(event, admin_query(stanza, { item }), kind);
		if not reply or reply.attr.type == "error" then
			event.origin.send(reply or st.error_reply(stanza, "cancel", "service-unavailable"));
			return true;
		end
	end
	event.origin.send(st.reply(stanza));
	return true;
end

for _, kind in ipairs { "iq-get/bare", "iq-set/bare" } do
	module:hook(kind .. "/" .. xmlns_muc_owner .. ":query", handle_owner_items, 10);
end
