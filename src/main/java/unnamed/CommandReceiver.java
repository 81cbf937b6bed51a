/*
 * Receives command packets from the network chain and posts the resulting commands to a queue.
 * accepts() stores the packet's mode from getValue(2), and the following process() call depends on
 * it. Mode 2 builds a command straight from the payload. Mode 1 gathers payload from several
 * packets into a buffer sized by a length prefix in the first chunk, and posts the decoded command
 * once the buffer is full.
 */
package unnamed;

import com.raltenex.chains.IChainLink;
import com.raltenex.platform.ILogger;
import com.raltenex.sm.SMQueue;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

public final class CommandReceiver implements IChainLink {
   private static int STATE_DIRECT = 2;
   private static int STATE_CHUNKED = 1;
   private static final int MAX_COMMAND_LENGTH = 65535;
   private static final ILogger LOG = PlatformFactory.getLogger("Network");
   private byte[] buffer;
   private int length = 0;
   private int state;
   private int bytesRead;
   private SMQueue queue;

   public CommandReceiver(SMQueue queue) {
      this.queue = queue;
   }

   @Override
   public final boolean accepts(Packet packet) {
      if(packet != null) {
         this.state = packet.getValue(2);
         // A nonzero mode other than 1 or 2 is also accepted; process() then consumes the count
         // byte and posts nothing.
         if(this.state != 0) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final Packet process(Packet packet) throws IOException, TransportException {
      DataInput dataInput = (DataInputStream)packet.getData();
      // The count byte holds the payload size minus one, so 0 means 1 byte and 255 means 256.
      int readable = dataInput.readUnsignedByte() + 1;
      if(this.state == STATE_CHUNKED) {
         this.readChunk(dataInput, readable);
      } else if(this.state == STATE_DIRECT) {
         this.queue.post(new OllehCommand(dataInput, readable));
      }
      return null;
   }

   private void readChunk(DataInput input, int count) throws IOException, TransportException {
      // The first chunk starts with the total command length.
      if(this.length == 0) {
         this.length = input.readInt();
         if(this.length < 0) {
            this.reset();
            throw new TransportException("Invalid command length.");
         }
         if(this.length > MAX_COMMAND_LENGTH) {
            this.reset();
            throw new TransportException("Too big command to receive.");
         }

         this.buffer = new byte[this.length];
         // The four-byte length prefix is part of this chunk's count, so a 100-byte first chunk
         // carries 96 command bytes.
         count -= 4;
      }

      // A chunk may not run past the announced total. Every error path resets, so the next chunk
      // starts a new command.
      if(count < 0 || count > this.length - this.bytesRead) {
         this.reset();
         throw new TransportException("Invalid command chunk size.");
      }

      try {
         input.readFully(this.buffer, this.bytesRead, count);
      } catch(IOException e) {
         this.reset();
         throw e;
      }
      this.bytesRead = this.bytesRead + count;
      if(this.length == this.bytesRead) {
         this.queue.post(PlatformFactory.getCommandFactory().decode(this.buffer));
         this.reset();
      }

   }

   public final void reset() {
      this.length = 0;
      this.bytesRead = 0;
      this.buffer = null;
   }
}
