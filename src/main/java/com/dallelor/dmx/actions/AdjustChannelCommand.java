/*
 * Parses a script line of the form channels = values into a per-channel delta table and applies it
 * to DMX port 0 when executed. The constructor lexes the text, and parseCommand walks the tokens
 * once: first single channels and inclusive ranges up to the '=', then the values after it. It
 * then builds _deltaArray, indexed from the lowest channel, and a 512-bit _channelMask marking
 * each named channel. execute passes both, with the lowest channel, to adjustChannels. Parse
 * errors propagate out of the constructor, so a malformed line yields no command.
 */
package com.dallelor.dmx.actions;

import com.dallelor.dmx.DmxMain;
import com.dallelor.dmx.lexer.Lexer;
import com.dallelor.dmx.lexer.Token;
import com.dallelor.dmx.lexer.TokenStream;
import com.dallelor.dmx.lexer.TokenType;
import com.dallelor.janoslib.collections.Queue;
import com.dallelor.janoslib.logging.AppLog;

import java.util.ArrayList;

public class AdjustChannelCommand extends Command
{

   private String _commandString;
   private TokenStream _tokenStream = null;
   private ArrayList<Integer> _channels = new ArrayList<Integer>();
   private ArrayList<Integer> _values = new ArrayList<Integer>();
   /**
    * Start at opposite ends of the 1-to-512 range so the first channel parsed sets both bounds.
    */
   private int _minChannel = 512;
   private int _maxChannel = 0;
   /**
    * One entry per channel from _minChannel to _maxChannel; entries for channels not named stay 0.
    */
   private int[] _deltaArray = null;
   /**
    * 64 bytes give one bit per channel for 512 channels. Channel c is bit (c-1)%8 of byte (c-1)/8;
    * for example, channel 10 is bit 1 of byte 1.
    */
   private byte[] _channelMask = null;

   public AdjustChannelCommand(final String commandString) throws Exception
   {

      _commandString = commandString;

      final Queue<Token> tokens = new Queue<Token>();
      try
      {
         Lexer.parse(tokens, commandString);
         _tokenStream = new TokenStream(tokens);
         parseCommand();
      }
      catch (final Exception ex)
      {
         ex.printStackTrace();
         throw ex;
      }
   }

   public String getCommandString()
   {
      return _commandString;
   }

   private void nextToken()
   {
      _tokenStream.nextToken();
   }

   private void printTokens(final Queue<Token> tokens)
   {
      try
      {
         System.out.println("Parser found " + tokens.size() + " tokens");
         for (int i = 0; i < tokens.size(); ++i)
         {
            final Token token = tokens.elementAt(i);
            System.out.println("token: " + token);
         }
      }
      catch (final Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /**
    * Expects at least one channel, an ASSIGNMENT token, then the values, with commas separating
    * the items in both lists.
    */
   private void parseCommand()
   {

      while (null != _tokenStream.getCurrent())
      {

         final int startingChannel = getChannel();
         if (_minChannel > startingChannel)
         {
            _minChannel = startingChannel;
         }
         if (_maxChannel < startingChannel)
         {
            _maxChannel = startingChannel;
         }
         _channels.add(startingChannel);

         if (_tokenStream.isEmpty())
         {
            break;
         }

         nextToken();

         // Ranges are inclusive and accepted in two forms: 2-5 lexed as a SUBTRACTION token, or 2
         // followed by a NUMERIC -5. Either way, 3, 4 and 5 are added after 2.
         if (TokenType.SUBTRACTION == _tokenStream.getCurrent().type)
         {
            nextToken();
            final int endingChannel = getChannel();
            if (_minChannel > endingChannel)
            {
               _minChannel = endingChannel;
            }
            if (_maxChannel < endingChannel)
            {
               _maxChannel = endingChannel;
            }
            for (int i = startingChannel + 1; i <= endingChannel; ++i)
            {
               _channels.add(i);
            }
            nextToken();
         }
         else if (TokenType.NUMERIC == _tokenStream.getCurrent().type)
         {
            // a negative number directly after a channel is the end of a range
            final int endingChannel = getChannel();
            // A positive number right after a channel cannot end a range, so it is rejected.
            if (0 < endingChannel)
            {
               throw new RuntimeException("Range Expected");
            }
            final int actualEndingChannel = Math.abs(endingChannel);
            if (_minChannel > actualEndingChannel)
            {
               _minChannel = actualEndingChannel;
            }
            if (_maxChannel < actualEndingChannel)
            {
               _maxChannel = actualEndingChannel;
            }
            for (int i = startingChannel + 1; i <= actualEndingChannel; ++i)
            {
               _channels.add(i);
            }
            nextToken();
         }

         // ASSIGNMENT ends the channel list; any token other than a comma between channels is an
         // error.
         if (TokenType.ASSIGNMENT == _tokenStream.getCurrent().type)
         {
            break;
         }
         else if (TokenType.COMMA != _tokenStream.getCurrent().type)
         {
            throw new RuntimeException("Comma Expected");
         }

         nextToken();

      }

      // Steps past the '=' so the value loop starts on the first value.
      nextToken();

      while (null != _tokenStream.getCurrent())
      {
         final int value = getValue();
         _values.add(value);

         if (_tokenStream.isEmpty())
         {
            break;
         }

         nextToken();

         if (TokenType.COMMA != _tokenStream.getCurrent().type)
         {
            throw new RuntimeException("Comma Expected");
         }

         nextToken();

      }

      // Worked example for "2-4,8=10,20": channels 2,3,4,8 give min 2 and max 8, so 7 entries. The
      // values cycle to 2=10, 3=20, 4=10, 8=20, and mask byte 0 gets bits 1, 2, 3 and 7. At least
      // one value is required, since the first lookup reads _values index 0.
      final int channelCount = _maxChannel - _minChannel + 1;
      _deltaArray = new int[channelCount];
      _channelMask = new byte[64];

      int valueIndex = 0;
      for (int channelIndex = 0; channelIndex < _channels.size(); ++channelIndex)
      {
         final int channel = _channels.get(channelIndex);
         final int value = _values.get(valueIndex);
         // A channel listed twice keeps its last value; setting its mask bit again changes
         // nothing.
         _deltaArray[channel - _minChannel] = value;
         final int channelOffset = (channel - 1) / 8;
         _channelMask[channelOffset] |= (1 << ((channel - 1) % 8));
         valueIndex = (valueIndex + 1) % _values.size();
      }

   }

   private int getChannel()
   {
      try
      {
         final Token token = _tokenStream.getCurrent();
         if (TokenType.NUMERIC != token.type)
         {
            throw new RuntimeException("Numeric Channel Expected");
         }
         return Integer.parseInt(token.content);
      }
      catch (final Exception ex)
      {
         AppLog.error("Error getting channel", ex);
         throw ex;
      }
   }

   /**
    * A leading ADDITION token is skipped, so "+5" reads as 5.
    */
   private int getValue()
   {
      try
      {
         Token token = _tokenStream.getCurrent();
         System.out.println("value token: " + token);
         if (token.checkType(TokenType.ADDITION))
         {
            System.out.println("get next token");
            token = _tokenStream.nextToken();
            System.out.println("value token: " + token);
         }

         if (TokenType.NUMERIC != token.type)
         {
            throw new RuntimeException("Numeric Value Expected");
         }
         return Integer.parseInt(token.content);
      }
      catch (final Exception ex)
      {
         ex.printStackTrace();
         AppLog.error("Error getting channel", ex);
         throw ex;
      }
   }

   /**
    * Every run applies the same parsed delta table and mask.
    */
   public void execute(final At at)
   {
      DmxMain.DMX_PORTS[0].adjustChannels(_minChannel, _deltaArray, _channelMask);
   }
}
