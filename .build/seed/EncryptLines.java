import com.syteza.safecenter.lesafedatasdk.utils.ZendeRenEncrypt;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Build tool: prints ZendeRenEncrypt.AESEncrypt of each line read from stdin. */
public class EncryptLines {
    public static void main(String[] args) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            System.out.println(ZendeRenEncrypt.AESEncrypt(line));
        }
    }
}
