import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

class ContclID {
  static long last = 0;

  public static String generate(String s) throws UnknownHostException {
       
       String ID;
       ID = s + ":";
       ID += InetAddress.getLocalHost().getHostAddress();
       Date now;
       
       // Wait until the clock moves so that each generated ID is unique.
       do{
         now = new Date();
       } while(now.getTime() == last);
       
       last = now.getTime();
       
       ID += "" + last;

       return ID;  
  }
   
}
