/*
 * Decides whether a camera UID string is accepted. UIDs with certain prefixes pass at once. A
 * 26-character UID starting with "CM" passes only when the two ids nvcP2PComm derives from it
 * match an 8-byte record in the raw uid_id resource. Every other UID fails.
 */
package com.zenvonia.BaseESNApp;

import com.zenvonia.CBHCAM.R;
import com.zenvonia.p2pComm.nvcP2PComm;

import java.io.IOException;
import java.io.InputStream;

public class UidUtils {

  //检查UID 
  public static boolean isValidUid(String uid) {
    //排除部分前缀的UID

    // These prefixes are accepted at once without any length check.
    if( uid.startsWith("CMK") ) {
      return true;
    }
    if( uid.startsWith("TN") ) {
      return true;
    }
    if( uid.startsWith("CH") ) {
      return true;
    }
    if( uid.startsWith("ZGCS") ) {
      return true;
    }

    boolean isvalid = false; 
    
    // 26位UID
    if( uid.length() == 26 ) {
      if( uid.charAt(0) == 'C' && uid.charAt(1) == 'M' ) {
        isvalid = existsInUidFile(uid);
      }
    }

    return isvalid;
  }

  //0xff转整形
  public static int toUnsigned(byte b) {
    return b & 0xFF;
  }

  public static boolean existsInUidFile(String uid) {
    // Starts true so that a UID is accepted when the resource cannot be opened.
    boolean exists = true;

    //1.得到流句柄
    InputStream is;
    try {
      is = MainActivity.getInstance().getResources().openRawResource(R.raw.uid_id);
      if( is == null ) {
        return exists;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return exists;
    }
    

      byte[] byt = new byte[8];
      int uidid0 = nvcP2PComm.P2PUIDGetUIDID(0, uid);
      int uidid1 = nvcP2PComm.P2PUIDGetUIDID(1, uid);
    try {
      // From here on a missing match or a read error rejects the UID.
      exists = false;
      while(is.available() > 0 ){
        // Each record is 8 bytes: two 32-bit ids.
        is.read(byt);                               // 读入字节
        // Bytes are joined little-endian, so the bytes 0x34, 0x12, 0, 0 give 0x1234.
        int nuid0 = toUnsigned(byt[0]) << 0 | toUnsigned(byt[1]) << 8 | toUnsigned(byt[2]) << 16 | toUnsigned(byt[3]) << 24;
        int nuid1 = toUnsigned(byt[4]) << 0 | toUnsigned(byt[5]) << 8 | toUnsigned(byt[6]) << 16 | toUnsigned(byt[7]) << 24;

        if( nuid0 == uidid0 && nuid1 == uidid1 ) {
          exists = true;
          break;
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      exists = false;
    }

    //7.关闭流句柄
    if( is != null ) {
      try {
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return exists;
  }

}
