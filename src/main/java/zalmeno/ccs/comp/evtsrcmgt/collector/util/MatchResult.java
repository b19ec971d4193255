/*
 * Holds a found flag and its own copy of the matched strings; getString returns null outside the
 * array, and toString lists the strings only when found is true.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

public class MatchResult {
  boolean _found;
  String[] str;

  public MatchResult(boolean found, String[] strArr){
    _found = found;
    // Copying keeps later changes to the caller's array from showing here; a null array throws.
    str = new String[strArr.length];
    for(int i = 0; i < strArr.length; i++){
      str[i] = strArr[i];
    }
  }

  public boolean found() {
    return _found;
  }

  public int getStringCount() {
    return str.length;
  }

  public String getString(int i) {
    if (i < 0 || i >=str.length)
      return null;
    else
      return str[i];
  }

  public String toString(){
    StringBuffer buf = new StringBuffer(256);
    buf.append("_found: "+_found);

    if (!_found)
      return buf.toString();

    for (int i=0;i<str.length;i++){
      buf.append("\n"+str[i]);
    }

    return buf.toString();
  }
}
