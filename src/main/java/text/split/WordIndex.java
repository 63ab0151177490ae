package text.split;

public class WordIndex {
    public final String text;
    private String words;
    public int[] wordOffsets;

    public WordIndex(String text){
        this.text=text;
        split();
    }

    /**
     * Builds lowercase words and records in wordOffsets each kept char's index in text. For
     * example, "Hi, there" gives "hi there" with offsets 0,1,2,4,5,6,7,8.
     */
    private void split(){
        if (text==null || text.length() == 0) {
            this.words=null;
            this.wordOffsets=null;
            return;
        }
        int x=text.length();
        char[] out=new char[x];
        wordOffsets=new int[x];
        char c;
        int k=0;boolean root=true;
        for (int i = 0; i < x; i++) {
            c=text.charAt(i);
            // While root is set, the last kept char was a space (or none is kept yet). Further
            // separators are then dropped, so a run collapses to one space and none leads.
            if ((c=='.'||c==',')&&!root){
                c=' ';
                // split on period or comma
            }
            if ((Character.isLetter(c)||Character.isDigit(c)||(c==' '&&!root))||c=='\''){
                out[k]=Character.toLowerCase(c);
                root = c==' ' && !root;
                wordOffsets[k]=i;
                k++;
            }
        }
        words=new String(out,0,k).trim();
    }

    /**
     * i and len index into words and are mapped back to the original text. Out-of-range input
     * gives null. On "Hi, there", substring(0,2) gives "Hi" and substring(3,5) gives "there".
     */
    public String substring(int i,int len){
        String s;
        int start,end;
        if (text==null) return null;
        if (words==null) return null;
        if (wordOffsets==null) return null;
        if (len<1) return null;
        if (i<0) return null;
        if (i>=words.length()) return null;
        if (i+len>words.length()) return null;
        if (i+len<words.length()) {
            end = wordOffsets[i + len];
            if (end == 0)
                end = text.length();
        }else{
            end=text.length();
        }
        start = wordOffsets[i];
        try{
           s = text.substring(start, end);
        }catch (Exception e){
            s="";
        }
        return s;
    }

    public String getWords() {
        return words;
    }
}
