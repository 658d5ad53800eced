/*
 * Parses a script line of the form channels = values : seconds and, when executed, starts an
 * exponential fade of those channels on the shared effects list. The constructor lexes the text
 * into the inherited token queue. parseCommand then runs getChannels, getValues and getDuration in
 * that order, each leaving the stream on the first token of the next part. execute expands the
 * values to one per channel and hands channels, targets and a millisecond duration to a new
 * ExponentialFadeEffect tagged with the script name. Parse errors propagate from the constructor.
 */
package com.dallelor.dmx.actions;

import com.dallelor.dmx.DmxMain;
import com.dallelor.dmx.effects.ExponentialFadeEffect;
import com.dallelor.dmx.lexer.Lexer;
import com.dallelor.dmx.lexer.Token;
import com.dallelor.dmx.lexer.TokenStream;
import com.dallelor.dmx.lexer.TokenType;
import com.dallelor.janoslib.collections.Queue;
import com.dallelor.janoslib.logging.AppLog;

import java.util.ArrayList;

public class FadeChannelCommand extends Command
{

   private final String _scriptName;
   private final String _commandString;
   private TokenStream _tokenStream = null;
   private ArrayList<Integer> _channels = new ArrayList<Integer>();
   private ArrayList<Integer> _values = new ArrayList<Integer>();
   /**
    * In seconds; replaced by the parsed duration, which the line must supply.
    */
   private double _duration = 1000d;
   private int _minChannel = 512;
   private int _maxChannel = 0;
   private byte[] _byteArray = null;
   private byte[] _channelMask = null;

   public FadeChannelCommand(final String scriptName, final String commandString) throws Exception
   {

      _scriptName = scriptName;
      _commandString = commandString;

      System.out.println("Fade Channel Command String: " + _commandString);
      tokens.clear();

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
    * Fails at once on an empty line; otherwise each part must follow the one before it in order.
    */
   private void parseCommand()
   {

      if (null == _tokenStream.getCurrent())
      {
         throw new RuntimeException("Missing Tokens");
      }

      getChannels();

      getValues();

      getDuration();

   }

   /**
    * Reads channels and ranges until the ASSIGNMENT token, then steps past it.
    */
   private void getChannels()
   {
      Token token = null;
      do
      {
         final int channel = getChannel();
         int endingChannel = channel;
         if (_minChannel > channel)
         {
            _minChannel = channel;
         }
         if (_maxChannel < channel)
         {
            _maxChannel = channel;
         }
         _channels.add(channel);

         // Moves to the token after the channel, which decides whether a range, another channel or
         // the value list follows.
         token = _tokenStream.nextToken();

         switch (_tokenStream.getCurrent().type)
         {
            case TokenType.SUBTRACTION:
               nextToken();
               endingChannel = getChannel();
               break;
            // A positive number here cannot end a range and is rejected.
            case TokenType.NUMERIC: {
               // a negative number directly after a channel is the end of a range
               endingChannel = getChannel();
               if (0 < endingChannel)
               {
                  throw new RuntimeException("Range Expected");
               }
               endingChannel = Math.abs(endingChannel);
            }
               break;
            // A single channel followed by a comma; the next pass of the loop reads the next
            // channel.
            case TokenType.COMMA:
               nextToken();
               break;
            case TokenType.ASSIGNMENT:
               break;
            default:
               throw new RuntimeException("Expected ASSIGNMENT, COMMA, or RANGE");
         }

         // Only a range takes this path. Its end is folded into the bounds, the channels after the
         // start up to the end are added, the end token is passed, and one trailing comma is
         // skipped. For example, "1-3,5=" adds 1, 2 and 3, then 5.
         if (endingChannel != channel)
         {
            if (_minChannel > endingChannel)
            {
               _minChannel = endingChannel;
            }
            if (_maxChannel < endingChannel)
            {
               _maxChannel = endingChannel;
            }
            for (int i = channel + 1; i <= endingChannel; ++i)
            {
               _channels.add(i);
            }
            nextToken();
            if (TokenType.COMMA == _tokenStream.getCurrent().type)
            {
               nextToken();
            }
         }
         token = _tokenStream.getCurrent();
      }
      while (null != token && TokenType.ASSIGNMENT != token.type);

      nextToken();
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
    * Values cannot be ranges. Each must be followed by a comma or by the COLON that ends the list,
    * otherwise parsing fails. The final step passes the colon, leaving the duration token current.
    */
   private void getValues()
   {
      do
      {
         final int value = getValue();
         _values.add(value);
         nextToken();

         switch (_tokenStream.getCurrent().type)
         {
            case TokenType.COMMA:
               nextToken();
               break;
            case TokenType.COLON:
               break;
            default:
               throw new RuntimeException("Expected COLON, or COMMA");
         }

      }
      while (null != _tokenStream.getCurrent() && TokenType.COLON != _tokenStream.getCurrent().type);

      nextToken();
   }

   private int getValue()
   {
      try
      {
         final Token token = _tokenStream.getCurrent();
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
    * Parsed as a double, so fractional seconds such as 0.5 are allowed.
    */
   private void getDuration()
   {
      try
      {
         final Token token = _tokenStream.getCurrent();
         if (TokenType.NUMERIC != token.type)
         {
            throw new RuntimeException("Numeric Value Expected");
         }
         _duration = Double.valueOf(token.content);
      }
      catch (final Exception ex)
      {
         ex.printStackTrace();
         AppLog.error("Error getting duration", ex);
         throw ex;
      }
   }

   public void execute(final At at)
   {

      // Unboxes the channels and repeats the values cyclically to one per channel: channels 1,2,3
      // with values 255,0 fade to 255, 0 and 255.
      final Integer[] channelsArray = _channels.toArray(new Integer[0]);
      final int[] channels = new int[channelsArray.length];
      for (int i = 0; i < channels.length; ++i)
      {
         channels[i] = channelsArray[i];
      }
      final Integer[] valuesArray = _values.toArray(new Integer[0]);
      final int[] values = new int[channelsArray.length];
      for (int i = 0; i < channelsArray.length; ++i)
      {
         values[i] = valuesArray[i % valuesArray.length];
      }

      // Seconds become whole milliseconds, so 2.5 gives 2500. The parent script name is set before
      // the effect joins the shared effect list.
      final ExponentialFadeEffect exponentialFadeEffect = new ExponentialFadeEffect(channels, values, (int) (_duration * 1000));
      exponentialFadeEffect.setParentScriptName(_scriptName);
      DmxMain.EFFECTS.addEffect(exponentialFadeEffect);
   }
}
