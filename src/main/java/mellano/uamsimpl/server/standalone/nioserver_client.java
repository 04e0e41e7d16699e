/*
 * Interactive test client that connects to the host:port given as its first argument. It reads
 * tokens from standard input, sends each token's bytes through StreamCommunicator, and prints the
 * size and text of the reply. Input ends at end of stream or at the word quit or exit, after which
 * the socket is closed and the process exits.
 */
package mellano.uamsimpl.server.standalone;

import mellano.uamsimpl.shared.comm.generic.socket.StreamCommunicator;

import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.net.URL;

public class nioserver_client {
  public static void main(String[] args) throws Exception {
    System.out.println(" --- starting --- ");

    if(args==null || args.length==0) {
      System.out.println("usage: client <url>");
      System.exit(0);
    }

    String serverUrl=args[0];

    URL url=new URL("http://" + serverUrl);
    java.net.Socket sock=new java.net.Socket(url.getHost(), url.getPort());
    java.io.BufferedInputStream istr=new java.io.BufferedInputStream(sock.getInputStream());
    java.io.BufferedOutputStream ostr=new java.io.BufferedOutputStream(sock.getOutputStream());

    StreamCommunicator comm=new StreamCommunicator();
    StreamCommunicator.BaseBuffer buf=new StreamCommunicator.BaseBuffer(1024);

    StreamTokenizer tr=new StreamTokenizer(new InputStreamReader(System.in));
    byte[] datar;
    String str=null;

    System.out.print(">");System.out.flush();
    while(tr.nextToken()!=StreamTokenizer.TT_EOF) {
      // StreamTokenizer parses numbers as doubles, so typing 42 sends the text 42.0, while words
      // and quoted strings are sent as read.
      str=tr.ttype==StreamTokenizer.TT_NUMBER ? String.valueOf(tr.nval) : tr.sval;
      if("quit".equalsIgnoreCase(str) ||
         "exit".equalsIgnoreCase(str)) break;

      System.out.println(" ::: sending: "+ str);
      datar=str.getBytes();

      // The buffer grows only when a token is longer than it; a shorter token overwrites just the
      // buffer's first bytes.
      if(buf.getData().length<datar.length) {
        buf=new StreamCommunicator.BaseBuffer(datar.length);
      }
      System.arraycopy(datar, 0, buf.getData(), 0, datar.length);

      comm.pushData(ostr, buf);

      buf=comm.pullData(istr, buf);
      System.out.println(" ::: received: "+buf.getUsed()+" bytes.");
      // Only the first getUsed() bytes of the reply are decoded, using the platform's default
      // charset.
      str=new String(buf.getData(), 0, buf.getUsed());
      System.out.println(" ::: received string: "+str);

      System.out.print(">");System.out.flush();
    }

    istr.close();
    ostr.close();
    sock.close();
    System.exit(0);
  }

}
