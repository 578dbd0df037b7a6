/*
 * Routes finished asynchronous work carrying an Intent to the store's package-added handler.
 * Errors only build a decoded string, which is interned and then discarded.
 */
package com.lanmelix;

import android.content.Intent;

import com.lanmelix.core.async.ICallback;

final class PackageEventCallback extends ICallback<Intent> {
  private static long messageKey = -975926907841240710L;
  private static char[] messageData = {};
  private PackageEventStore store;

  PackageEventCallback(PackageEventStore store) {
    this.store = store;
  }

  @Override
  public final void onFinished(Intent data) {
    decodeMessage(44, '\0', 0).intern();
    store.onPackageAdded(data);
  }

  @Override
  public final void onError(Object error) {
    decodeMessage(26, '\u00d0', 44).intern();
  }

  // Decodes a string from the XOR-encoded character table.
  private static String decodeMessage(int length, char key, int offset) {
    char[] chars = new char[length];
    for (int i = 0; i < length; i++) {
      // Each char is the table entry at offset + i, XORed with i times messageKey and with the key
      // char, then cut to its low 16 bits.
      chars[i] = (char) (int) (messageData[offset + i] ^ i * messageKey ^ key);
    }
    return new String(chars);
  }
}
