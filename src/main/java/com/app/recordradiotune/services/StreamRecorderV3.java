/*
 * Records an internet radio stream to a file on a background thread, copying bytes until the
 * recording is stopped, cancelled or interrupted, or the stream ends. run first resolves a .m3u or
 * .pls playlist to its stream URL. It then probes the response headers with HttpURLConnection,
 * falls back to a hand-written socket request when that probe throws, and sets the shared file
 * extension from any Content-Type it matches. Next it refuses to replace an existing file unless
 * allowed, saves the station artwork as a PNG, and opens the audio over the same transport the
 * probe settled on. The copy loop then runs until the static isRecording flag drops; failures
 * reach the registered RecordableListener through callback with a Constants error code, and static
 * helpers build file names and detect a URL's stream type without recording.
 */
package com.app.recordradiotune.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.app.recordradiotune.activities.MainActivity;
import com.app.recordradiotune.exceptions.FileExistsException;
import com.app.recordradiotune.listeners.RecordableListener;
import com.app.recordradiotune.models.ItemRadio;
import com.app.recordradiotune.models.Recording;
import com.app.recordradiotune.services.parser.ParserM3UToURL;
import com.app.recordradiotune.utilities.Constants;
import com.app.recordradiotune.utilities.RecordStreamConnectionType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each instance records one station once; a Thread can be started only once, so each new recording
 * needs a new recorder.
 */
public class StreamRecorderV3 extends Thread {

    /**
     * Static, so a single flag is shared by every recorder instance: starting any recorder raises
     * it, and stopRecording or cancel on any instance ends whichever copy loop is running.
     */
    public static AtomicBoolean isRecording = new AtomicBoolean(false);

    /**
     * Passed to the Constants helpers that look up existing files and open the output stream.
     */
    private Context context;

    // URL connection & HTTPConnection section to read
    URL url = null;
    /**
     * Set in run's connection phase, either from urlConnection or from a raw socket; closed in the
     * copy loop's finally block.
     */
    InputStream audioStream = null;

    /**
     * Opened at the end of run's setup phase through Constants.getOutputStream and closed after
     * the copy loop ends.
     */
    OutputStream output = null;
    URLConnection urlConnection = null;

    /**
     * Set by each failure in run; checked after the setup and connection phases so no later phase
     * runs without url, output or audioStream.
     */
    private boolean isproblem = false;
    /**
     * Set true when run finishes or fails, and by stopRecording and cancel, so callers can tell a
     * finished recorder from one not yet started.
     */
    private boolean hasrun = false;
    private boolean overwriteifexists = false;

    /**
     * Built in the constructor with the image name; run fills in the audio file name once the
     * stream's extension is known.
     */
    private Recording recordinginfo = null;

    /**
     * May be replaced in run by the stream URL that a playlist names.
     */
    String streamurl;
    private File recordpath;
    /**
     * Holds no extension; each use appends getFormatOfStream.
     */
    String filename = "";

    /**
     * hostname and port are filled only by readStreamheaderV2, and run's socket recording
     * reconnects to them.
     */
    private String hostname = "";
    private int port = 0;

    private ItemRadio radio;

    /**
     * Folder the station artwork PNG is written into.
     */
    private String fileartworkimagepath;
    /**
     * Folder name handed to the Constants path and stream helpers.
     */
    String path;


    /**
     * Static and initially empty; it keeps the last extension set by any recorder or caller, and
     * readStreamHeader changes it only when a Content-Type value matches a known keyword.
     */
    private static String FileFormatOfStream = "";

    /**
     * Chosen by readStreamHeader; decides whether run records through a URLConnection or a
     * hand-built socket request.
     */
    private RecordStreamConnectionType recordstreamconnectionType;

    /**
     * Records the station's stream into the folder (Music/foldername in the media store from
     * Android 10 on) under a name made from the station's name, and its art into
     * MainActivity.recordingimagespath under the recording's image name.
     */
    public StreamRecorderV3(Context context, String foldername, boolean autogeneratefilename, ItemRadio radio, boolean overwriteifexists) {
        this.context = context;
        this.path = foldername;
        this.radio = radio;
        this.streamurl = radio.getRadio_url();
        this.overwriteifexists = overwriteifexists;
        this.filename = autogeneratefilename ? Autogeneratefilename(radio.getRadio_name()) : CleanFilename(radio.getRadio_name());
        // Read once here, so a later change to MainActivity.recordingimagespath does not affect
        // this recorder.
        this.fileartworkimagepath = MainActivity.recordingimagespath;
        this.recordinginfo = new Recording(0, radio.getRadio_name(), filename + ".png", "", filename, 0);
    }

    /**
     * The flag is raised before the thread runs, so a caller sees the recording at once.
     */
    @Override
    public synchronized void start() {
        isRecording.set(true);
        super.start();
    }


    /**
     * The timestamp runs to the millisecond, so two recordings of one station get distinct names
     * unless they start in the same millisecond.
     */
    public static String Autogeneratefilename(String stationname) {
        String newfilename = CleanFilename(stationname);
        String timestamp = toDate(Calendar.getInstance().getTimeInMillis());
        newfilename += "_" + timestamp;
        return newfilename;
    }

    // Radio Station Names may contain Weird Characters or start with a number which is not allowed for a filename
    public static String CleanFilename(String stationname)
    {
        // The replaceAll below drops every character other than ASCII letters, digits, '.' and
        // '-', so spaces, underscores and accented letters all vanish.
        System.out.println("CleanFilename at start  = " + stationname);
        // Keep only alphabetic upper and lowercase, digits, . and -

        String goodfilename = stationname.replaceAll("[^a-zA-Z0-9.-]", "");
        System.out.println("CleanFilename after replace all bad characters  = " + goodfilename);

        // An empty result or one starting with a digit gets the RadioTune__ prefix; for example
        // "101.5 FM" becomes "101.5FM", then "RadioTune__101.5FM".
        StringBuilder sb = new StringBuilder(goodfilename);

        if (sb.length() == 0)
        {
            // If the name is all "weird" characters as in another language for example
            // we need to have at least some name
            System.out.println("CleanFilename - Filename Has a length of 0...correcting");
            sb.insert(0, "RadioTune__");
        }
        else if(Character.isDigit(sb.charAt(0)))
        {
            // We need to deal with the digit at the start of the name
            System.out.println("CleanFilename - Filename Has a digit at the start...correcting");
            sb.insert(0, "RadioTune__");

        }
        System.out.println("CleanFilename at end  = " + sb);
        return sb.toString();

    }



    /**
     * Returns whatever setFormatOfStream last stored, or the empty string if nothing has been set;
     * callers append it directly to file names.
     */
    public static String getFormatOfStream() {
        return FileFormatOfStream;
    }

    /**
     * Reads the stream header to obtain information about the stream i.e. mp3 or aac or ogg or flac
     * Tries to use HTTP url connect first if that doesn't work it will try a socket connection
     */
    private RecordStreamConnectionType readStreamHeader(URL url) {
        // Only a thrown IOException or NullPointerException selects SOCKET; a response with no
        // matching Content-Type still returns HTTPURLCONNECTION and leaves the shared format
        // unchanged.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // getHeaderFields performs the request; the status line appears under a null key,
            // hence the null check below.
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                for (String value : entry.getValue()) {
                    Log.e("readStreamHeader", entry.getKey() + ":" + value);
                    if (entry.getKey() != null && entry.getKey().toLowerCase().equals("content-type")) {
                        // Every check runs and a later match overrides an earlier one, so
                        // "audio/aacp" gives AAC, "audio/mpeg" gives MP3, and a value holding both
                        // "mpeg" and "ogg" ends as OGG.
                        if(value.toLowerCase().contains("aac")){setFormatOfStream(Constants.AAC);}
                        if(value.toLowerCase().contains("mpeg")){setFormatOfStream(Constants.MP3);}
                        if(value.toLowerCase().contains("mp3")){setFormatOfStream(Constants.MP3);}
                        if(value.toLowerCase().contains("ogg")){setFormatOfStream(Constants.OGG);}
                        if(value.toLowerCase().contains("flac")){setFormatOfStream(Constants.FLAC);}
                        Log.e("readStreamHeader", "Stream type = " + getFormatOfStream());
                    }
                }
            }
        } catch (IOException e) {
            Log.e("readStreamHeader", "IOException thrown ");
            return RecordStreamConnectionType.SOCKET;
        } catch (NullPointerException n) {
            Log.e("readStreamHeader", "NULL POINTER thrown ");
            return RecordStreamConnectionType.SOCKET;
        } finally {
            if (conn != null) {
                // The probe connection is released here; run opens a fresh connection for the
                // actual recording.
                conn.disconnect();
            }
        }
        return RecordStreamConnectionType.HTTPURLCONNECTION;
    }

    /**
     * Similar to readStreamHeader only with Socket connection this time
     * @throws UnknownHostException
     * @throws IOException
     */
    private void readStreamheaderV2(URL url) throws UnknownHostException, IOException
    {

        //Now try to read the stream using a socket connection
        Socket s = null;
        PrintWriter pw = null;
        BufferedReader bs = null;
        String line;
        Log.e("readStreamheaderV2", url.getHost() + url.getPort());
        // Stored in fields because run's socket recording connects to the same host and port
        // again.
        hostname = url.getHost();
        // A URL that names no port uses its protocol's default one.
        port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();

        try {
            s = new Socket(hostname, port);
            pw = new PrintWriter(new OutputStreamWriter(s.getOutputStream()));
            // An empty path is sent as "/"; getFile includes any query string, so that is sent
            // too.
            pw.println("GET " + (url.getFile().isEmpty() ? "/" : url.getFile()) + " HTTP/1.1");
            pw.println("Host: " + hostname);
            pw.println("Accept: */*");
            pw.println("User-Agent: Java");
            pw.println("");
            pw.flush();
            bs = new BufferedReader(new InputStreamReader(s.getInputStream()));

            // Reads header lines up to the blank line that ends them, or to end of stream, using
            // the same later-match-wins order as readStreamHeader.
            while (((line = bs.readLine()) != null))
            {
                if (line.toLowerCase().contains("content-type"))
                {
                    if(line.toLowerCase().contains("aac")){setFormatOfStream(Constants.AAC);}
                    if(line.toLowerCase().contains("mpeg")){setFormatOfStream(Constants.MP3);}
                    if(line.toLowerCase().contains("mp3")){setFormatOfStream(Constants.MP3);}
                    if(line.toLowerCase().contains("ogg")){setFormatOfStream(Constants.OGG);}
                    if(line.toLowerCase().contains("flac")){setFormatOfStream(Constants.FLAC);}
                    Log.e("readStreamheaderV2", "Stream type detected = " + getFormatOfStream());
                }
                if (!line.isEmpty()) {Log.i("readStreamheaderV2", "readStreamheaderV2 " + line);}
                else break;
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
            // A new exception without the original message is thrown; run reports
            // UnknownHostException as a URL problem and any other IOException as a socket error.
            throw new UnknownHostException();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new IOException();
        }
        finally
        {

            // Each resource is closed in its own guard so a failure closing one does not skip the
            // others.
            if (bs != null) {
                try {
                    bs.close();
                } catch (IOException e) {

                }
            }
            if (pw != null) {
                pw.close();
            }
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {

                }
            }
        }

    }


    /**
     * Returns a Constants stream-type code without recording or touching the shared format;
     * HttpURLConnection is tried first, then a socket request, and AUDIO_STREAMTYPE_UNKNOWN comes
     * back when neither matches.
     */
    public static int getStreamType(String urlString)
    {
        Log.i("getStreamType", "Attempting HttpURLConnection to read streamtype...");
        HttpURLConnection conn = null;
        int type = Constants.AUDIO_STREAMTYPE_UNKNOWN;

        try {


            conn = (HttpURLConnection) new URL(urlString).openConnection();
            // The labelled break stops at the first match, so here the first keyword checked wins:
            // a value with both "aac" and "mpeg" gives AAC, unlike readStreamHeader.
            headers:
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                for (String value : entry.getValue()) {
                    Log.i("getStreamType", entry.getKey() + ":" + value);
                    if (entry.getKey() != null && entry.getKey().toLowerCase().equals("content-type")) {
                        Log.i("getStreamType", entry.getKey().toLowerCase() + "=" + value.toLowerCase());
                        if(value.toLowerCase().contains("aac")){ type=Constants.AAC; break headers;}
                        if(value.toLowerCase().contains("mpeg")){ type=Constants.MP3; break headers;}
                        if(value.toLowerCase().contains("mp3")){type=Constants.MP3; break headers;}
                        if(value.toLowerCase().contains("ogg")){ type=Constants.OGG; break headers;}
                        if(value.toLowerCase().contains("flac")) {type=Constants.FLAC; break headers;}
                    }
                }
            }
        } catch (IOException e) {
            Log.e("readStreamHeader", "IOException thrown ");
            //there was an IO problem
        }
        catch (NullPointerException n)
        {
            Log.e("readStreamHeader", "NULL POINTER thrown ");
        }
        finally
        {
            if (conn!=null)
            {
                conn.disconnect();
            }
        }


        // Any match from the HTTP attempt is returned without opening a socket.
        if (type != Constants.AUDIO_STREAMTYPE_UNKNOWN) {
            return type;
        }
        else
        {
            Log.i("getStreamType", "**** Audio Stream Not Detected, trying Sockets read...**** ");

            //Now try to read the stream using a socket connection
            Socket s = null;
            PrintWriter pw = null;
            BufferedReader bs = null;
            String line;
            String hostname = "";
            int port = 0;

            try {


                URL url = new URL(urlString);
                hostname = url.getHost();
                // A URL without an explicit port yields -1, and the thrown IOException ends the
                // socket attempt so the method returns UNKNOWN; the protocol's default port is not
                // tried here.
                port = url.getPort();
                if (port < 0) throw new IOException();




                s = new Socket(hostname, port);
                pw = new PrintWriter(new OutputStreamWriter(s.getOutputStream()));
                pw.println("GET " + (url.getFile().isEmpty() ? "/" : url.getFile()) + " HTTP/1.1");
                pw.println("Host: " + hostname);
                pw.println("Accept: */*");
                pw.println("User-Agent: Java");
                pw.println("");
                pw.flush();
                bs = new BufferedReader(new InputStreamReader(s.getInputStream()));

                // The plain breaks inside leave this while loop at the first matching Content-Type
                // line.
                while (((line = bs.readLine()) != null))
                {
                    if (line.toLowerCase().contains("content-type"))
                    {
                        if(line.toLowerCase().contains("aac")){ type=Constants.AAC; break;}
                        if(line.toLowerCase().contains("mpeg")){ type=Constants.MP3; break;}
                        if(line.toLowerCase().contains("mp3")){type=Constants.MP3; break;}
                        if(line.toLowerCase().contains("ogg")){ type=Constants.OGG; break;}
                        if(line.toLowerCase().contains("flac")) {type=Constants.FLAC; break;}

                    }
                    if (!line.isEmpty()) {Log.i("getStreamType", "getStreamType " + line);}
                    else break;
                }

            } catch (UnknownHostException e) {
                Log.e("getStreamType", "Error" + e.getMessage());
            }
            catch (IOException e)
            {
                Log.e("getStreamType", "Error" + e.getMessage());
                e.printStackTrace();
            }
            finally
            {

                if (bs != null) {
                    try {
                        bs.close();
                    } catch (IOException e) {

                    }
                }
                if (pw != null) {
                    pw.close();
                }
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException e) {

                    }
                }


            }
            // Still UNKNOWN when the socket attempt failed or found no matching header.
            return type;

        }




    }


    /**
     * Maps a type code to its extension; any code not listed falls back to the MP3 extension.
     */
    public static void setFormatOfStream(int StreamType) {
        switch(StreamType)
        {
            case Constants.MP3:
                FileFormatOfStream=Constants.MP3Extension;
                break;
            case Constants.AAC:
                FileFormatOfStream=Constants.AACExtension;
                break;
            case Constants.OGG:
                FileFormatOfStream=Constants.OGGExtension;
                break;
            case Constants.FLAC:
                FileFormatOfStream=Constants.FLACExtension;
                break;
            default:
                FileFormatOfStream=Constants.MP3Extension;
        }
    }



    /**
     * Only underscores separate the fields, so the text fits into a file name; a new formatter per
     * call keeps this static method usable from several threads.
     */
    public static String toDate(long timestamp){
        Date d = new Date(timestamp);
        SimpleDateFormat df = new SimpleDateFormat("dd_MM_yyyy__HH_mm_ss_SSS",
                Locale.getDefault());
        return df.format(d);
    }




    /**
     * Only one listener is held; setting another replaces it.
     */
    private RecordableListener recordableListener;

    /**
     * Interrupts the thread and lowers the shared flag; the copy loop tests both before each read,
     * but a read already blocked on a socket stream returns only when data arrives or the stream
     * ends.
     */
    public void cancel() {
        interrupt();
        Log.e("StreamRecorder", "cancel called");
        isRecording.set(false);
        hasrun=true;
        Log.e("StreamRecorder", "is Recording should be false = " + isRecording.get());
    }


    /**
     * Reads the static flag, so it reflects any recorder, not just this one.
     */
    public boolean isRecording()
    {
        return isRecording.get();
    }

    public boolean hasRun()
    {
        return hasrun;
    }


    /**
     * Unlike cancel there is no interrupt; the loop exits after the current read returns, and run
     * then closes the file through its normal path.
     */
    public void stopRecording() {
        isRecording.set(false);
        hasrun=true;
    }


    public void setCustomEventListener(RecordableListener recordableListener) {
        this.recordableListener = recordableListener;
    }

    /**
     * Does nothing when no listener is set; from run it is called on the recording thread.
     */
    public void callback(int error, String optional)
    {
        if (recordableListener!=null)
        {
            recordableListener.problem(error, optional);
        }
    }


    /**
     * Returns null on IOException, and BitmapFactory.decodeStream returns null for data it cannot
     * decode.
     */
    public Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }



    public String getFilename() {
        return this.filename;
    }

    public Recording getRecordingInfo() {
        return this.recordinginfo;
    }

    /**
     * Scales to exactly maxSize2 wide by maxSize high, ignoring aspect ratio; for example 800x600
     * with 400 and 400 gives scales 0.5 and about 0.667, producing 400x400. A null image throws
     * NullPointerException, which run's artwork catch absorbs.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize, int maxSize2) {
        int width = image.getWidth();
        int height = image.getHeight();

        float widthf = maxSize2;
        float heightf = maxSize;

        float xScale = widthf / width;
        float yScale = heightf / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(xScale, yScale);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                image, 0, 0, width, height, matrix, false);

        return resizedBitmap;
    }

    /**
     * Works in three guarded phases (setup, connection, copy); after a failed phase it lowers
     * isRecording, sets hasrun and returns.
     */
    public void run() {
        // run does the actual work of trying to save the radio station into a file

        isRecording.set(true);  // isRecording allows clients to see if we are still saving the station to a file...

        try
        {
            // The thrown MalformedURLException is caught below and reported as
            // ERROR_PROBLEM_CONNECTING_URL.
            if (null == streamurl)
            {
                isproblem=true;   // Something has gone wrong
                // Warn any interested clients of the problem - in this case that the streamurl is incorrect
                throw new MalformedURLException();
            }
            else {
                // A .m3u or .pls station is recorded from the stream that its playlist names, as
                // RadioPlayerService plays it.
                String lowerurl = streamurl.toLowerCase();
                if (lowerurl.endsWith(".m3u") || lowerurl.endsWith(".pls")) {
                    streamurl = ParserM3UToURL.parse(streamurl, lowerurl.endsWith(".m3u") ? "m3u" : "pls");
                }
                url = new URL(streamurl);
                // Attempt to read the stream header to find out what type of server the station is using
                recordstreamconnectionType = readStreamHeader(url);

                // Exceptions from the socket probe propagate to the catches below:
                // UnknownHostException is reported as a URL problem, any other IOException as a
                // socket error.
                if (recordstreamconnectionType==RecordStreamConnectionType.SOCKET)
                {
                    readStreamheaderV2(url);
                }

                // Construct the path and the filename we want to save the station in to...
                recordpath = new File(Constants.getRecordingPath(path) + filename + getFormatOfStream());
                Log.e("StreamRecorder", "Run Fullfilepath " + recordpath );
                // Check to see if the path exists - if it does not exists we can happily write to it
                // but if it does the normal action should be to throw a FileExistsException
                // unless overwriting is allowed
                if (Constants.getAudioFileNameAndPath(context, path, filename + getFormatOfStream()) != null && !overwriteifexists) {
                    throw new FileExistsException("A file with the name and path " + recordpath + " Exists Already");
                }
            }

            // The output is opened last in setup, so a failed URL or existence check creates no
            // file.
            Log.e("Stream Recorder", "Filepath & Filename :" + recordpath);
            // We want to save the station stream to the file
            output = Constants.getOutputStream(context, path, filename + getFormatOfStream());
        } catch (FileExistsException f) {
            // We will notify any listeners
            Log.e("Stream Recorder","Filepath & Filename :" + recordpath + " Exists");
            isproblem = true;
            // recordpath is assigned before the existence check that throws, so it is never null
            // here.
            callback(Constants.ERROR_PROBLEM_FILE_ALREADY_EXISTS_AT_LOCATION, recordpath.getAbsolutePath());

        } catch (MalformedURLException | UnknownHostException e) {
            e.printStackTrace();
            isproblem = true;
            Log.e("recordstream", "There was a problem with the URL..Cannot Start Til Problem Sorted!");
            callback(Constants.ERROR_PROBLEM_CONNECTING_URL, "");

        } catch (FileNotFoundException e) {
            // This catch must stay above the IOException one because FileNotFoundException is a
            // subclass; in the other order the code would not compile.
            e.printStackTrace();
            isproblem = true;
            Log.e("recordstream", "There was a problem creating the file..Cannot Start Til Problem Sorted!");
            callback(Constants.ERROR_PROBLEM_SAVING_TO_LOCATION, "");
        }
        catch (IOException e) {
            e.printStackTrace();
            isproblem = true;
            Log.e("recordstream", "There was a problem saving the stream to a file..Version 2 Sockets");
            callback(Constants.ERROR_PROBLEM_SAVING_TO_LOCATION, "Socket error");
        }

        if (isproblem) {
            isRecording.set(false);
            hasrun=true;
            return;
        }


        if (null != recordinginfo) {
            try {
                // Set only now because the extension depends on the format detected during setup.
                recordinginfo.setAudiofilename(filename + getFormatOfStream());
                // The station artwork is scaled to 400x400 before being saved.
                Bitmap artwork = getResizedBitmap(getBitmapFromURL(radio.getRadio_image()), 400, 400);
                String file = fileartworkimagepath + "/" + recordinginfo.getImagename();
                File artworkFile = new File(file);
                // An existing image of the same name is kept, so recording again under the same
                // file name reuses the earlier artwork.
                if (!artworkFile.exists()) {
                    // This local output shadows the field, so the audio output stream opened in
                    // setup is not touched.
                    FileOutputStream output = new FileOutputStream(file);
                    artwork.compress(Bitmap.CompressFormat.PNG, 100, output);
                    output.close();
                }

                Log.e("StreamRecorder", "Checking filename and path " + file);
                Log.e("StreamRecorder", "radio image url" + radio.getRadio_image());
                Log.e("StreamRecorder", "fileartworkimagepath " + fileartworkimagepath);
                Log.e("StreamRecorder", "recording station name " + recordinginfo.getName());
                Log.e("StreamRecorder", "recording imagename " + recordinginfo.getImagename());
                Log.e("StreamRecorder", "recording audioname " + recordinginfo.getAudiofilename());
            } catch (Exception ex)
            {
                // Any artwork failure, such as a null bitmap or an unreachable image URL, is only
                // logged and recording still goes ahead.
                Log.e("StreamRecorder", "Exception Thrown"+ex.getMessage());
            }
        }


        try {
            // Recording uses the transport the probe chose, opening a new connection because the
            // probe's was disconnected.
            if (recordstreamconnectionType == RecordStreamConnectionType.HTTPURLCONNECTION) {
                Log.i("recordstream", "Run - Attempting HTTPURLCONNECTION Record...");
                urlConnection = url.openConnection();
                audioStream = urlConnection.getInputStream();
            } else {
                Log.i("recordstream", "Run - Attempting SOCKET Record...");
                // hostname and port are set, since SOCKET is only reached after readStreamheaderV2
                // returned without throwing.
                Socket s = new Socket(hostname, port);
                // The request is written by hand, for the stream's own path and with no ICY
                // metadata asked for. The final "\r\n\r\n" ends the header block.
                String streampath = url.getFile().isEmpty() ? "/" : url.getFile();
                s.getOutputStream().write(("GET " + streampath + " HTTP/1.0\r\nuser-agent: WinampMPEG/5.09\r\nConnection: keep-alive\r\n\r\n").getBytes());
                audioStream = s.getInputStream();
                // The response's header lines end at the first empty line; only the audio after
                // it is copied to the file.
                for (int b, newlines = 0; newlines < 2 && (b = audioStream.read()) != -1; ) {
                    // Counts consecutive line feeds, ignoring carriage returns, and any other byte
                    // resets the count; for "OK\r\n\r\n" it reaches 1 at the first \n, stays 1 at
                    // \r, and hits 2 at the second \n, so the next byte read is audio.
                    newlines = b == '\n' ? newlines + 1 : (b == '\r' ? newlines : 0);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            isproblem = true;
            Log.e("recordstream", "There was a problem connecting to the URL..Cannot Start Til Problem Sorted!");
            callback(Constants.ERROR_PROBLEM_CONNECTING_URL, "");
        } catch (IOException e) {
            e.printStackTrace();
            isproblem = true;
            Log.e("recordstream", "There was a java IO Exception..Cannot Start Til Problem Sorted!");
            callback(Constants.ERROR_PROBLEM_CONNECTING_URL, "");
        }

        // Stops before the copy loop when no audio stream could be opened.
        if (isproblem) {
            isRecording.set(false);
            hasrun=true;
            return;
        }


        // Now we have the local file to save it to and input stream to listen to the station stream - 1K Buffer
        byte buffer[] = new byte[1024];
        // A read may fill less than the 1024-byte buffer, so only dataRead bytes are written each
        // time.
        int dataRead = 0;

        // The loop that does all the work
        try {
            // The flag and interrupt are tested before each read, so a stop takes effect only once
            // the current read returns; a read of -1 ends the loop at end of stream.
            while ((isRecording.get() && !isInterrupted()) && (dataRead = audioStream.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, dataRead);
            }
        } catch (Exception e) {
            // Any exception here, including one from output.write, is reported as
            // ERROR_PROBLEM_JAVA_IO_EXCEPTION_DISC_FULL.
            e.printStackTrace();
            Log.e("recordstream", "IOException Occurred in main loop");
            isRecording.set(false);
            hasrun=true;

            callback(Constants.ERROR_PROBLEM_JAVA_IO_EXCEPTION_DISC_FULL, "");
            if (null != output) {
                Log.e("recordstream", "Exception Occured Attempting to close File");
                try {
                    output.close();
                    // The finally block still closes audioStream before this return; if close
                    // fails, run falls through to the checks below.
                    return;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

        } finally {
            // Closing the stream ends the connection, or the socket it came from.
            try {
                audioStream.close();
            } catch (IOException ignored) {
            }
        }
        // Thread.interrupted also clears the interrupt status; this branch and the next both close
        // output and differ only in what they log.
        if (Thread.interrupted()) {
            hasrun=true;
            if (null != output) {
                try {
                    output.close();
                    Log.e("recordstream", "Closed file normally");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            Log.e("recordstream", "Thread.interrupted...exiting...");
            return;
        }
        // Reached when the stream ends or recording is stopped without an interrupt.
        if (null != output) {
            try {
                output.close();
                Log.e("recordstream", "Closed file normally");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // When the stream ends by itself, isRecording is not lowered here and keeps its value.
        hasrun=true;
    }




}
