package zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed;

import com.zalmeno.util.FileEncoding;
import com.zalmeno.util.logging.ExceptionHandler;

import zalmeno.base.datamodel.attribute.EsecValue;
import zalmeno.ccs.comp.evtsrcmgt.connectorapi.ConnectorData;
import zalmeno.ccs.comp.proxycollector.common.EngineMediator;
import zalmeno.ccs.utilities.NVPParser;
import zalmeno.db.object.Event;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Class used to mediate between the collector and the script engine.
 * 
 */

public class InputMediator implements EngineMediator {

    /**
     * Standard Java logging.
     */
    private static final Logger logger = Logger.getLogger(InputMediator.class.getName());

    /**
     * The data source file.
     */
    private File input;

    /**
     * Input stream reader (input is {@link FileInputStream}).
     */
    private BufferedReader inputReader;

    /**
     * The data sink file.
     */
    private File output;

    private OutputStatistics outputStats;

    /**
     * Flag used to indicate if a cached event or events are used for every transaction.
     */
    boolean cachedInput;

    /**
     * The number of cached input lines to be processed; zero or less reads the cache only once.
     */
    private long inputCount;

    /**
     * The current number of input lines that have been processed.
     */
    private long inputCounter;

    /**
     * The number of input data lines read in for the cached input data (zero reads all lines).
     */
    private long cachedInputLines;

    /**
     * The container for the cached input data lines,
     * if property {@code cachedInput} is true. 
     */
    private List<ConnectorData> cachedInputData = new ArrayList<ConnectorData>();

    /**
     * The size of the container of cached input lines.
     */
    private long cachedInputDataSize;

    /**
     * The current position in the container for input data lines.
     */
    private int cacheOffset;

    /**
     * The writer for the output file.
     */
    private BufferedWriter outputWriter;

    /**
     * The latch used to signal when then end of input has occurred.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    /**
     * Instantiates a new InputMediator.
     * 
     * @param cached  	 the flag used to indicate if cached data is to be processed.
     * @param input 	 the input source to read events from.
     * @param inputCount the input size defining how many lines of input are processed.
     * @param cachedInputLines the number of lines of cached input.
     * @param output the destination to write events to.
     * @param outputStats the collector test statistics.
     */
    public InputMediator(boolean cached, File input, long inputCount, long cachedInputLines, File output, 
            OutputStatistics outputStats) {
        this.cachedInput = cached;
        this.input = input;
        this.inputCount = inputCount;
        this.cachedInputLines = cachedInputLines;
        this.output = output;
        this.outputStats = outputStats;
        this.inputReader = null;
        cachedInputDataSize = 0;
    }

    /**
     * Gets the next data line from the current position in the input file to be processed.
     * 
     * @return the data line from input.
     * @throws IOException if error is encountered with reading the next line in from the input document.
     * @throws JSONException if error is encountered when trying to parse JSON input.
     */
    private ConnectorData getNextLine() throws IOException, JSONException{
        logger.log(Level.FINE, "Reading next line");
        String line = "";
        Map<String,String> map = null;
        ConnectorData data = null;
        
        // Blank lines are skipped. A line starting with '{' is parsed as JSON, and anything else
        // is parsed as space-separated name=value pairs.
        if((line = inputReader.readLine()) !=null){
            //Account for an empty line or lines
            if (line.equalsIgnoreCase("")){
                logger.log(Level.FINE, "Empty Line, entering loop");
                while ((line !=null) && (line.equalsIgnoreCase("")))
                    {
                        logger.log(Level.FINE, "Empty Line");
                        line = inputReader.readLine();
                    }
            }
            // charAt(0) is safe here because the loop above leaves either null or a non-empty
            // line.
            if(line != null && line.charAt(0) == '{') {
                //If this looks JSON-like, we'll treat it as JSON.
                logger.log(Level.FINE, "Valid JSON Line: " + line);
                JSONObject json = new JSONObject(line);
                map = new HashMap<String,String>();
                for(Iterator<String> it = json.keys(); it.hasNext();){
                    String key = it.next();
                    // getString turns every JSON value into a string for ConnectorData.
                    map.put(key, json.getString(key));
                }
            } else if(line != null) {
                 map = NVPParser.parser(line, "=", "\"\"", " ");
            }
            if (line == null) {
                inputReader.close();
                return(data);
            }
            data = new ConnectorData(map);
            return data;
        }
        logger.log(Level.FINE, "data is:" + data);
        // The reader is closed at the end of input, here or above when blank lines run to the end.
        inputReader.close();
        return(data);
    }
    
    /**
     * Gets the next data line contained in the cached input document data.
     * @return the next {@code ConnectorData} object.
     * @throws IOException 
     * @throws JSONException 
     */
    private ConnectorData getNextCachedLine() throws IOException, JSONException{
        // With a positive inputCount, exactly that many records are returned, replaying the cache
        // from the start. For example, 3 cached lines with inputCount 7 give 0,1,2,0,1,2,0 and
        // then null. With inputCount zero or less, or an empty cache, the cache is read once.
        if ((inputCount > 0) && (inputCounter >= inputCount)) {
            return null;
        }
        if (cacheOffset >= cachedInputData.size()) {
            if ((inputCount <= 0) || cachedInputData.isEmpty())
                return null;
            else
                cacheOffset = 0;
        }
        ConnectorData ret = cachedInputData.get(cacheOffset++);
        if (ret != null) {
            inputCounter++;
        }
        return ret;
    }

    /**
    * Sets the offset variable of the collector transaction.
    * @param evtSrcID the event source id.
    * @param offset the offset variable value.  
    */
    public void setOffset(final String evtSrcID, final String offset) {
        try {
            outputStats.notifyOffset(evtSrcID, offset);
            // The offset is recorded in the statistics before it is written to the output.
            writeOutput(MessageFormat.format("Set Offset: eventSourceId={0}, offset={1}.", evtSrcID, offset));
        } catch (IOException e) {
            ExceptionHandler.handle(logger, e);
        }
    }

    /**
     * Records an event sent by the collector in the statistics and, unless
     * cached input is used, writes it to the output.
     * @param event the Event that is being sent from the collector to an 
     * output document
     */
    public void fireEvent(Event event) {
        outputStats.notify(event);
        // With cached input, events are counted but not written, so the output file holds only the
        // offset, TX and info lines.
        if (!cachedInput){
            jsonFormat(event);
        }
    }
    
    /**
     * Writes an event as a JSON object to the output, formatting date attributes.
     * @param event the {@link Event} that is being formatted.
     */    
    private void jsonFormat(Event event){
        try{
            JSONObject object;
            object = new JSONObject();
            Map<String,EsecValue> eventMap = event.getAttributeMap();
            Iterator<String> it = eventMap.keySet().iterator();
            while(it.hasNext()){
                String name = it.next();
                // Only values whose class is exactly java.sql.Date are matched; a java.util.Date
                // is written unchanged. The format keeps only the time of day, in the default
                // locale.
                if(eventMap.get(name).getClass().equals(Date.class)){
                    object.put(name, DateFormat.getTimeInstance(DateFormat.FULL).format(eventMap.get(name)));
                }
                else{
                    object.put(name, eventMap.get(name));
                }
            }
            writeOutput(object.toString());
        }
        catch (IOException e) {
            ExceptionHandler.handle(logger, e);
        } catch (JSONException e) {
            ExceptionHandler.handle(logger, e);
        }
    }

    /**
     * Method to initialize the container of cached input data lines to be read in.
     * @throws IOException if an I/O error occurs when reading in from input source file.
     * @throws JSONException 
     */
    public void cacheData() throws IOException, JSONException {
        BufferedReader in = null;
        try {
            // Read the number of input lines defined by the user (zero reads all lines).
            in = new BufferedReader(FileEncoding.newUTF8FileReader(input));
            // A cachedInputLines of 0 reads all lines; a negative value reads none.
            for (long i = 0; (cachedInputLines == 0) || (i < cachedInputLines); i++) {
                String line = in.readLine();
                if (line == null)
                    break;
                Map<String,String> data;
                // Unlike the file reader, this keeps blank lines and passes them to the name=value
                // parser.
                if(line.length() > 0 && line.charAt(0) == '{') {
                    JSONObject json = new JSONObject(line);
                    data = new HashMap<String,String>();
                    for(Iterator<String> it = json.keys(); it.hasNext();){
                        String key = it.next();
                        data.put(key, json.getString(key));
                    }
                }
                else{
                     data = NVPParser.parser(line, "=", "\"\"", " ");
                }
                cachedInputData.add(new ConnectorData(data));
            }
        }
        finally {
            if (in != null) {
                in.close();
            }
        }
        cacheOffset = 0;
        // readData reloads the cache whenever this size is 0, so an input with no lines is reread
        // on every call.
        cachedInputDataSize = cachedInputData.size();
    }

    /**
     * Method to set the {@code inputReader} instance for normal execution (non-cached data option).
     */
    public void setReader() throws IOException{
            inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(input), "UTF-8"));
            // Reads one char after mark: the reader decodes UTF-8, so a BOM arrives as 0xFEFF.
            // Otherwise reset keeps the first char.
            inputReader.mark(2);
            if (inputReader.read() != 0xFEFF) {
              // not UTF-8 BOM mark
              inputReader.reset();
            }
    }
    
    /**
     * Method which reads the next input data, from the cache or from the input file.
     * @throws InterruptedException if interrupted while blocking after the end of input.
     */
    public ConnectorData readData() throws InterruptedException{
        //This should be closed once we finish reading the source file and all calls will result in
        //Null values being sent back to the collector to teardown.
        ConnectorData dataMap = null;
        try {
            if (cachedInput) {
                if (cachedInputDataSize == 0){
                    cacheData();
                }
                dataMap = getNextCachedLine();
            }
            else{
                if(inputReader == null)
                    setReader();
                dataMap = getNextLine();
            }
            // At end of input, the latch releases the EOF detector. The engine thread then parks
            // here until it is interrupted.
            if (dataMap == null) {
                latch.countDown();
                // The interrupt is passed on below as the InterruptedException.
                Thread.sleep(Long.MAX_VALUE);
                return null;
            }
            outputStats.notify(dataMap);
            return dataMap;
        }
        catch (InterruptedException e) {
            throw e;
        }
        catch (Exception e) {
            // Every other failure, including I/O and JSON errors, leaves readData unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads data from the input stream.
     * 
     * <b>NOTE:</b>: the timeout is ignored by the Input Mediator.
     * 
     * @param timeout the amount of time to block in milliseconds.
     * @throws InterruptedException in case of an error while blocking.
     * 
     * @return ConnectorData;
     */
    public ConnectorData readData(long timeout) throws InterruptedException {
        return readData();
    }

    /**
    * Records TX data in the statistics and writes it to the output.
    * @param TXData a {@link Map} containing the TX data.
    */
    public void sendTXData(Map<String,String> TXData){  
        try {
            outputStats.notifyTX(TXData);
            writeOutput(MessageFormat.format("TX: {0}", TXData));
        } catch (IOException e) {
            ExceptionHandler.handle(logger, e);
        }
    }
    
    /**
    * Records an {@code info} message in the statistics and writes it to the output.
    * 
    * @param channel the info event channel ID
    * @param message the verbose info message
    */
    public void sendInfo(final String channel, final String message) {
        try {
            outputStats.notifyInfo(channel, message);
            writeOutput(MessageFormat.format("Info: channel={0}, message={1}", channel, message));
        } catch (IOException e) {
            ExceptionHandler.handle(logger, e);
        }
    }
    /**
     * Writes a line to the output file, if one is set.
     * @throws IOException if writing to the output file fails.
     */
    private void writeOutput(final String line) throws IOException {
        // With no output file, all writes are silently dropped.
        if (output == null) {
            return;
        }
        if (outputWriter == null) {
            outputWriter = new BufferedWriter(FileEncoding.newUTF8FileWriter(output));
        }
        outputWriter.write(line);
        outputWriter.newLine();
        // Flushed after each line, so the file is complete on disk even if the writer is never
        // closed.
        outputWriter.flush();
    }

    /**
     * Wait for the end of input to occur, then waits two seconds before closing the output stream.
     * @throws InterruptedException 
     */
    public void waitForEndOfInput() throws InterruptedException {
        latch.await();
        if (outputWriter != null) {
            // The two seconds let the engine write events still in flight before the writer
            // closes. Writes after the close fail with IOException, which the callers pass to
            // ExceptionHandler.
            Thread.sleep(2000);
            try {
                outputWriter.close();
            }
            catch (IOException e) {}
        }
    }

}
