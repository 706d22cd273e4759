// Stand-in for the EaseMob chat SDK (not served by any registry): common supertype of message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
