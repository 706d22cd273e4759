// Stand-in for the EaseMob chat SDK (not served by any registry): an image message body.
package com.easemob.chat;

public class ImageMessageBody extends MessageBody {
}
