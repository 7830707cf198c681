package com.renlario.im.app.ui.group;

import com.renlario.im.app.ui.ChatMainActivity;
import com.renlario.im.service.ChatService;

/**
 * The chat of one group ("RoomName"; "role" 1 for its owner): the messages kept for its session
 * ("RoomName@conference"), sent to the room (toId the room name). Opening it asks the chat service
 * to put the room first among those it logs in to.
 */
public class group_main extends ChatMainActivity {

	@Override
	protected void open() {
		String roomName = getIntent().getStringExtra("RoomName");
		open(roomName + "@conference", roomName, roomName);
		ChatService.ActionImprovePriority(this, roomName);
	}
}
