/*
 * Implements the client side of a framed TCP video protocol. Requests are built from a CameraInfo,
 * rendered as XML and wrapped in a MsgHead, and sendMessage writes each one behind a big-endian
 * header. Framed XML replies are read back and pull-parsed into response objects, and binary media
 * frames are read in a loop and handed to listeners. A history data request depends on an earlier
 * parseHistoryXml call, which stores the play task id in playtaskidMap for setHistoryDataXmlBody.
 * Failures set GlobalField.VIDEO_STATUS and notify the error-reset or socket-error listeners.
 */
package com.alnedex.model.video.client;

import android.util.Log;
import android.util.Xml;

import com.alnedex.model.GlobalVariable.GlobalField;
import com.alnedex.model.video.CameraInfo;
import com.alnedex.model.video.message.HistoryRequest;
import com.alnedex.model.video.message.HistoryResponse;
import com.alnedex.model.video.message.HistoryStreamSet;
import com.alnedex.model.video.message.MsgHead;
import com.alnedex.model.video.message.request;
import com.alnedex.model.video.message.response;
import com.alnedex.model.video.message.stream;
import com.alnedex.model.video.message.streaminfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The instance returned by getInstance holds the listener lists and the last play task id. Every
 * caller that goes through getInstance therefore shares the same registrations and the same task
 * id.
 */
public class DataProcess {

    /**
     * Set lazily by getInstance; being public, it can also be read or replaced directly.
     */
    public static DataProcess dataProcess;

    /**
     * Capacity of the outgoing message buffer and of the incoming reply array. After the 12 header
     * bytes of a reply, 4084 bytes remain for its body.
     */
    private final int MAX_LENGTH = 4096;

    /**
     * Creates the instance on the first call and returns that same object afterwards, as long as
     * nothing assigns dataProcess elsewhere.
     */
    public static DataProcess getInstance(){
        if(dataProcess == null){
            dataProcess= new DataProcess();
        }
        return dataProcess;
    }

    // 发送数据
    public void sendMessage(Socket socket, MsgHead msgHead,String whichsocket) {
        // Frames msgHead as the tag bytes, then cmdType and length as 4-byte big-endian ints, then
        // the XML body, and writes the result with one call. When the socket is not connected or
        // its output is shut down, nothing is written and no listener is told. Any exception
        // raised while building or writing ends in the catch.
        ByteBuffer byteBuffer;
        try {
            if (socket.isConnected()) {
                String realTimeXmlBody = msgHead.getXmlString();
                // 实体的值
                byte[] bodyArray = realTimeXmlBody.getBytes();
                int bodyArrayLen = bodyArray.length;
                // A new buffer per call, so nothing carries over between messages. Header plus
                // body must fit its 4096 bytes, or put throws BufferOverflowException, which the
                // catch below turns into a reset.
                byteBuffer = ByteBuffer.allocate(MAX_LENGTH);

                if(bodyArrayLen<65527){
                    byteBuffer.clear();
                    // 大端模式，（网络字节序）
                    byteBuffer.order(ByteOrder.BIG_ENDIAN);
                    // 消息头中的标签
                    byteBuffer.put(msgHead.getTag());
                    // cmdType and the length follow the tag in the same order the reply and media
                    // readers expect: command type first, then length.
                    byteBuffer.putInt(msgHead.getCmdType());
                    // The length field comes from MsgHead, built by the callers from the body's
                    // bytes, the same bytes as bodyArray.
                    byteBuffer.putInt(msgHead.getLength());
                    byteBuffer.put(bodyArray);
                    //通道切换为读模式
                    byteBuffer.flip();
                }else{
                    byteBuffer.clear();
                    // 大端模式，（网络字节序）
                    byteBuffer.order(ByteOrder.BIG_ENDIAN);
                    // 消息头中的标签
                    byteBuffer.put(msgHead.getTag());
                    byteBuffer.putInt(msgHead.getCmdType());
                    byteBuffer.putInt(msgHead.getLength());
                    byteBuffer.put(bodyArray);
                    //通道切换为读模式
                    byteBuffer.flip();
                }

                // 获取缓存区的字节数组
                byte[] byteArray = byteBuffer.array();
                // 写入数据
                if (!socket.isOutputShutdown()) {
                    socket.getOutputStream().write(byteArray);
                    byteBuffer.clear();
                }
            }
        } catch (Exception e) {
            // Status 4 followed by the error-reset listeners is what this class does on every
            // failure path other than a peer close or the media end marker.
            GlobalField.VIDEO_STATUS=4;
            notifyErrorResetListener();
        }
    }

    // 接收响应命令
    public response receiveRealTimeMediaCmd(Socket socket) {
        // Reads one framed reply: a 12-byte header of 4 tag bytes, command type and body length,
        // then exactly that many body bytes, decoded as UTF-8 and parsed by parseRealTimeXml. It
        // returns null when input is shut down, when the reply has no response tag, or on an
        // IOException after status 4 and a reset.
        response response = null;
        // 接收的响应XML字节数据
        byte[] bArray = new byte[MAX_LENGTH];
        try {
            if (!socket.isInputShutdown()) {
                // The header and then the body are read whole, however the reply is split; a peer
                // closing first ends in the catch as a status-4 reset.
                DataInputStream in = new DataInputStream(socket.getInputStream());
                in.readFully(bArray, 0, 12);
                // 包装字节数组到字节缓存区
                ByteBuffer byteBuffer = ByteBuffer.wrap(bArray);
                byteBuffer.order(ByteOrder.BIG_ENDIAN);
                // 消息头标签，用于校验，此处不做校验，作用域暂时不使用
                byte[] tempMsg = new byte[4];
                byteBuffer.get(tempMsg);
                int cmdtype = byteBuffer.getInt();
                int msgLength = byteBuffer.getInt();
                // With the position at 12, remaining() is 4084, so body lengths from 0 to 4084
                // pass. For example, 200 fills bArray[12..211] and get copies exactly those bytes.
                // Any other value becomes an IOException and takes the status-4 path.
                if (msgLength < 0 || msgLength > byteBuffer.remaining()) {
                    throw new IOException("invalid message length: " + msgLength);
                }
                in.readFully(bArray, 12, msgLength);

                byte[] temMsg = new byte[msgLength];
                byteBuffer.get(temMsg);
                // 实体数据
                String realtimecmd = new String(temMsg, "utf-8");
                // 解析XML
                response = parseRealTimeXml(realtimecmd);
            }

        } catch (IOException e) {
            GlobalField.VIDEO_STATUS=4;
            notifyErrorResetListener();
        }
        return response;
    }

    // 接收响应命令
    public HistoryResponse receiveHistoryMediaCmd(Socket socket) {
        // Same framing, limits and failure handling as receiveRealTimeMediaCmd. The body goes to
        // parseHistoryXml instead, which also records the reply's playtaskid for later data
        // requests.
        HistoryResponse response = null;
        // 接收的响应XML字节数据
        byte[] bArray = new byte[MAX_LENGTH];
        try {
            if (!socket.isInputShutdown()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                in.readFully(bArray, 0, 12);
                // 包装字节数组到字节缓存区
                ByteBuffer byteBuffer = ByteBuffer.wrap(bArray);
                byteBuffer.order(ByteOrder.BIG_ENDIAN);
                // 消息头标签，用于校验，此处不做校验，作用域暂时不使用
                byte[] tempMsg = new byte[4];
                byteBuffer.get(tempMsg);
                // 命令类型
                int cmdType = byteBuffer.getInt();
                int msgLength = byteBuffer.getInt();
                // Same bound as the real-time reader: at most 4084 body bytes fit behind the
                // 12-byte header in the 4096-byte array.
                if (msgLength < 0 || msgLength > byteBuffer.remaining()) {
                    throw new IOException("invalid message length: " + msgLength);
                }
                in.readFully(bArray, 12, msgLength);

                byte[] temMsg = new byte[msgLength];
                byteBuffer.get(temMsg);
                // 实体数据
                String realtimecmd = new String(temMsg, "utf-8");
                // 解析XML
                response = parseHistoryXml(realtimecmd);
            }

        } catch (IOException e) {
            GlobalField.VIDEO_STATUS=4;
            notifyErrorResetListener();
        }
        return response;
    }


    /**
     * 接收码流数据
     * @param socket
     * @param whichsocket
     */
    public void receiveMediaData(Socket socket,String whichsocket) {
        // Reads media frames until the peer closes, the end marker arrives or an error occurs, and
        // returns only in one of those cases. It therefore occupies the calling thread for the
        // whole life of the stream, and each frame is delivered synchronously from here.
        while(true){
            // The header is seven big-endian 4-byte fields: tag, cmdType, offset, mstyory,
            // mediaType, Tick and msgLength, so 4 + 6 × 4 = 28 bytes.
            byte[] bArray = new byte[28];
            int recvlen=0;
            long headReceiveLen = 0;
            int len = 28;
            // read may return fewer bytes than asked for, so len counts down what is still missing
            // and recvlen moves the write offset. For example, reads of 20 and then 8 bytes
            // complete the header in two passes.
            while (len > 0) {
                try {
                    if (!socket.isInputShutdown()) {
                        Log.e("socket","socket开始读取字节流");
                        //返回读取的字节总数
                        headReceiveLen = socket.getInputStream().read(bArray,recvlen, len);

                        Log.e("headReceiveLen", headReceiveLen+"总长度是28");
                        // A return of -1 means the peer closed the stream. That sets status 3 and
                        // goes to the socket-error listeners, labelled with whichsocket, instead
                        // of the reset path.
                        if(headReceiveLen<0){
                            GlobalField.VIDEO_STATUS=3;
                            notifySocketErrorListener(whichsocket,"socket is close",null);
                            return;
                        }
                        // A zero-byte read makes no progress, so the loop pauses 10 ms before
                        // trying again.
                        if(headReceiveLen==0){
                            Thread.sleep(10);
                        }
                        len-=headReceiveLen;
                        recvlen+=headReceiveLen;
                    }else{
                        // Input shut down on this side counts as a failure, not as a close: status
                        // 4 and a reset.
                        GlobalField.VIDEO_STATUS=4;
                        notifyErrorResetListener();
                        return;

                    }

                } catch (Exception e) {
                    // Any exception here, including an InterruptedException from the 10 ms sleep,
                    // ends the stream with status 4 and a reset.
                    GlobalField.VIDEO_STATUS=4;
                    notifyErrorResetListener();
                    return;
                }
            }
            // 包装字节数组到字节缓存区
            ByteBuffer byteBuffer = ByteBuffer.wrap(bArray);
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            // 消息头标签，用于校验，此处不做校验，作用于暂时不使用
            byte[] tempMsg = new byte[4];
            byteBuffer.get(tempMsg);
            // 命令类型
            int cmdType = byteBuffer.getInt();
            int offset = byteBuffer.getInt();
            int mstyory = byteBuffer.getInt();
            // 码流类型
            int mediaType = byteBuffer.getInt();
            int Tick = byteBuffer.getInt();
            // msgLength counts body bytes only, not the 28 header bytes.
            int msgLength = byteBuffer.getInt();

            // 类型为65535且长度为0时码流结束
            if(mediaType==65535&&msgLength==0){
                GlobalField.VIDEO_STATUS=3;
                return;
            }
            // A fresh array is allocated per frame, so a listener that keeps the previous
            // reference does not see it overwritten by the next frame.
            byte[] bodydata = new byte[512000];
            // Bodies of 0 to 512000 bytes are accepted. A negative or larger length could not be
            // read into bodydata, so the stream ends with status 4 and a reset.
            if (msgLength < 0 || msgLength > bodydata.length) {
                GlobalField.VIDEO_STATUS=4;
                notifyErrorResetListener();
                return;
            }
            // The counters from the header loop are reset so the body is read from index 0 of
            // bodydata until msgLength bytes have arrived.
            recvlen=0;
            len = msgLength;
                // Same partial-read loop for the body; with msgLength 0 it is skipped and an
                // empty frame is still delivered.
                while (len>0) {
                    try {
                        if (!socket.isInputShutdown()) {
                            //返回读取的字节总数

                            long bodyReceiveLen =  socket.getInputStream().read(bodydata,recvlen, len);
                            // A close in the middle of a body is handled like one during the
                            // header: status 3 and the socket-error listeners. The partial frame
                            // is dropped.
                            if(bodyReceiveLen<0){
                                GlobalField.VIDEO_STATUS=3;
                                notifySocketErrorListener(whichsocket,"socket is close",null);
                                return;
                            }
                            if(bodyReceiveLen==0){
                                Thread.sleep(10);
                            }
                            len-=bodyReceiveLen;
                            recvlen+=bodyReceiveLen;
                        }else{
                            GlobalField.VIDEO_STATUS=4;
                            notifyErrorResetListener();
                            return;
                        }
                    } catch (Exception e) {
                        // Any exception mid-body drops the partial frame; nothing from it reaches
                        // the buffer listeners.
                        GlobalField.VIDEO_STATUS=4;
                        notifyErrorResetListener();
                        return;
                    }
            }

            // Only the frame's msgLength bytes are passed on. GlobalField.byteBuffer is replaced
            // with a fresh 1 MiB buffer after every frame, so listeners never see it reused.
            GlobalField.byteBuffer.clear();
            GlobalField.byteBuffer.put(bodydata, 0, msgLength);
            // Listeners receive the whole 512000-byte array with msgLength as the count of valid
            // bytes. They run on this reading thread, so a slow listener delays reading the next
            // frame.
            notifyMediaBufferListener(bodydata,msgLength);
            GlobalField.byteBuffer = ByteBuffer.allocate(1024*1024);
            Log.e("isSocketAlive", String.valueOf(GlobalField.isSocketAlive));
            Log.e("socket","socket读取字节流结束");
            Log.e("headReceiveLen",  headReceiveLen+"总长度是28");
        }

    }

    /**
     * <h1>分隔byte数组;返回部分byte[]数组</h1>
     */
    public  byte[] copyOfRange(byte[] original, int from, int to) {
        // Works like Arrays.copyOfRange: the result is to - from bytes long, and any part past the
        // end of original stays zero. For example, length 5 with from 3 and to 7 gives 4 bytes, 2
        // copied and 2 zero. A from below 0 or past original.length makes System.arraycopy throw
        // IndexOutOfBoundsException.
        int newLength = to - from;
        if (newLength < 0)
            throw new IllegalArgumentException(from + ">" + to);
        byte[] copy = new byte[newLength];
        System.arraycopy(original, from, copy, 0,
                Math.min(original.length - from, newLength));
        return copy;
    }

    /**
     * 发送命令-请求打开视频实时流
     *
     * @param socket
     *            socket需要和服务器端建立连接
     * @param type
     *            命令类型
     * @param cameraInfo
     *            cameraInfo制定摄像头信息
     */
    public void sendOpenMediaRealTimeRequest(Socket socket, int type,
                                             CameraInfo cameraInfo) {
        // Integer.parseInt runs on the device, channel and camera ids before sendMessage's try
        // block, so a null or non-numeric id throws NumberFormatException straight to the caller
        // and nothing is sent.
        request request = new request();
        request.setType(type);
        request.setDevid(Integer.parseInt(cameraInfo.getDeviceid()));
        // The real-time request takes devip from the forwarder server ip, while the history and
        // close requests use the device user ip.
        request.setDevip(cameraInfo.getForwarderserverip());
        request.setChannelid(Integer.parseInt(cameraInfo.getChannelno()));
        // Stream type and task id are always 0 for a real-time open.
        request.setStreamtype(0);
        request.setCameraid(Integer.parseInt(cameraInfo.getcameraid()));
        request.setTaskid(0);
        request.setGatewaycode(cameraInfo.getGatewaycode());
        String realTimeXmlBody = setRealTimeXmlBody(request);
        MsgHead msgHead = new MsgHead(type, realTimeXmlBody.getBytes().length,
                realTimeXmlBody);
        sendMessage(socket, msgHead,"real");
    }

    /**
     * 发送命令-请求打开视频历史流
     *
     * @param socket
     *            传递socket过来需要和服务器端建立连接
     * @param type
     *            命令类型
     * @param cameraInfo
     *            cameraInfo指定摄像头信息
     * @param start
     *            指定开始时间
     * @param end
     *            指定结束时间
     * @param isSendCmdOrData
     *            false-发送命令、true-请求历史数据
     */
    public void sendOpenMediaHistoryRequest(Socket socket, int type,
                                                   CameraInfo cameraInfo, long start, long end, boolean isSendCmdOrData) {
        // Builds a single stream entry with stream type, media type and play index all 0. Both XML
        // builders below read from this same entry.
        HistoryRequest historyRequest = new HistoryRequest();
        historyRequest.setBegintime(start);
        historyRequest.setEndtime(end);
        historyRequest.setType(type);
        HistoryStreamSet historyStreamSet = new HistoryStreamSet();
        stream stream =  new stream();
        stream.setChannelid(Integer.parseInt(cameraInfo.getChannelno()));
        stream.setDevid(Integer.parseInt(cameraInfo.getDeviceid()));
        stream.setDevip(cameraInfo.getDeviceuserip());
        stream.setStreamtype(0);
        stream.setMediatype(0);
        stream.setCameraid(Integer.parseInt(cameraInfo.getcameraid()));
        stream.setPlayindex(0);
        historyStreamSet.setStream(stream);
        historyRequest.setHistoryStreamSet(historyStreamSet);
        String xmlBody = null;
        // false builds the command body, with begin and end times inside a streamset wrapper. true
        // builds the data body, which needs the playtaskid stored by an earlier parseHistoryXml
        // call.
        if (!isSendCmdOrData) {
            xmlBody = setHistoryCmdXmlBody(historyRequest);
        } else {
            xmlBody = setHistoryDataXmlBody(historyRequest);
        }
        MsgHead msgHead = new MsgHead(type, xmlBody.getBytes().length, xmlBody);

        sendMessage(socket, msgHead,"history");
    }

    /**
     * xmlBody段,组装xml字符串
     * @param request
     * @return
     */
    public String setRealTimeXmlBody(request request) {
        // Writes the XML declaration, then one element per request field on its own line in a
        // fixed order. Values go in as their string form, so a null devip or gatewaycode appears
        // as the text null.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer
                .append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("\n")
                .append("<request>")
                .append("\n")
                .append("<type>")
                .append(request.getType())
                .append("</type>")
                .append("\n")
                .append("<devid>")
                .append(request.getDevid())
                .append("</devid>")
                .append("\n")
                .append("<devip>")
                .append(request.getDevip())
                .append("</devip>")
                .append("\n")
                .append("<channelid>")
                .append(request.getChannelid())
                .append("</channelid>")
                .append("\n")
                .append("<streamtype>")
                .append(request.getStreamtype())
                .append("</streamtype>")
                .append("\n")
                .append("<cameraid>")
                .append(request.getCameraid())
                .append("</cameraid>")
                .append("\n")
                .append("<taskid>")
                .append(request.getTaskid())
                .append("</taskid>")
                .append("\n")
                .append("<gatewaycode>")
                .append(request.getGatewaycode())
                .append("</gatewaycode>")
                .append("\n")
                .append("</request>");

        return stringBuffer.toString();
    }
    /**
     * 解析实时响应XML数据
     */
    public response parseRealTimeXml(String xml) {

        // A response object is created only at a response tag and seeded from its status
        // attribute; later child tags fill it by name, compared case-insensitively. Tags before
        // response are ignored, and when none appears the result stays null.
        response response = null;
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(new StringReader(xml));
            int event =parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equalsIgnoreCase("response")) {
                            response = new response();
                            // A status child element, if present, replaces this attribute value
                            // because it is read later.
                            response.setStatus(parser.getAttributeValue("","status"));
                        } else if (null != response) {
                            if (name.equalsIgnoreCase("status")) {
                                response.setStatus(parser.nextText());
                            } else if (name.equalsIgnoreCase("type")) {
                                // Numeric fields go through Integer.parseInt. Empty or non-numeric
                                // text throws NumberFormatException, which neither catch below
                                // handles, so it leaves this method.
                                response.setType(Integer.parseInt(parser.nextText()));
                            } else if (name.equalsIgnoreCase("devid")) {
                                response.setDevid(parser.nextText());
                            } else if (name.equalsIgnoreCase("devip")) {
                                response.setDevip(parser.nextText());
                            } else if (name.equalsIgnoreCase("channelid")) {
                                response.setChannelid(Integer.parseInt(parser.nextText()));
                            } else if (name.equalsIgnoreCase("streamtype")) {
                                response.setStreamtype(Integer.parseInt(parser.nextText()));
                            } else if (name.equalsIgnoreCase("cameraid")) {
                                response.setCameraid(Integer.parseInt(parser.nextText()));
                            } else if (name.equalsIgnoreCase("taskid")) {
                                response.setTaskid(Integer.parseInt(parser.nextText()));
                            } else if (name.equalsIgnoreCase("streaminfo")) {
                                // Stream info is read from the tag's attributes, not from child
                                // text. A missing attribute hands null to parseInt, which throws
                                // NumberFormatException.
                                streaminfo streaminfo = new streaminfo();
                                streaminfo.setVideowidth(Integer.parseInt(parser.getAttributeValue("","videowidth")));
                                streaminfo.setFramerate(Integer.parseInt(parser.getAttributeValue("","framerate")));
                                streaminfo.setCoderate(Integer.parseInt(parser.getAttributeValue("","coderate")));
                                streaminfo.setAudiochannelcount(Integer.parseInt(parser.getAttributeValue("","audiochannelcount")));
                                streaminfo.setAudiosamplepersec(Integer.parseInt(parser.getAttributeValue("","audiosamplepersec")));
                                streaminfo.setAudiobitspersec(Integer.parseInt(parser.getAttributeValue("","audiobitspersec")));
                                streaminfo.setVideoheight(Integer.parseInt(parser.getAttributeValue("","videoheight")));
                                streaminfo.setAudiobitPersample(Integer.parseInt(parser.getAttributeValue("","audiobitPersample")));
                                response.setStreamInfo(streaminfo);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The closing response tag only logs the finished object; parsing
                        // continues until END_DOCUMENT.
                        if (parser.getName().equalsIgnoreCase("response")) {
                            if (response != null) {
                                Log.e("response", response.toString());
                            }
                        }
                        break;
                }
                // Calling next() after nextText() is correct because nextText leaves the parser on
                // the END_TAG of the element it read.
                event = parser.next();
            }

        } catch (XmlPullParserException e) {
            // Malformed XML or a read error is only printed. Whatever was built so far is
            // returned, which may be a partly filled response or null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }
    /**
     * xmlBody段，组装xml字符串
     * @param historyRequest
     * @return
     */
    public String setHistoryCmdXmlBody(HistoryRequest historyRequest) {
        // Unlike the data body, the command body carries begin and end times, wraps the stream in
        // a streamset element and includes devip. The times are written as the raw long values
        // passed in.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer
                .append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("\n")
                .append("<request>")
                .append("\n")
                .append("<type>")
                .append(historyRequest.getType())
                .append("</type>")
                .append("\n")
                .append("<begintime>")
                .append(historyRequest.getBegintime())
                .append("</begintime>")
                .append("\n")
                .append("<endtime>")
                .append(historyRequest.getEndtime())
                .append("</endtime>")
                .append("\n");
        HistoryStreamSet historyStreamSet = historyRequest
                .getHistoryStreamSet();
        // With no stream set, the body holds only the type and the two times.
        if (null != historyStreamSet) {
            stringBuffer
                    .append("<streamset>")
                    .append("\n");
            stream stream = historyStreamSet
                    .getStream();
            if (null != stream) {
                stringBuffer
                        .append("<stream>")
                        .append("\n")
                        .append("<devid>")
                        .append(stream.getDevid())
                        .append("</devid>")
                        .append("\n")
                        .append("<devip>")
                        .append(stream.getDevip())
                        .append("</devip>")
                        .append("\n")
                        .append("<channelid>")
                        .append(stream.getChannelid())
                        .append("</channelid>")
                        .append("\n")
                        .append("<mediatype>")
                        .append(stream.getMediatype())
                        .append("</mediatype>")
                        .append("\n")
                        .append("<streamtype>")
                        .append(stream.getStreamtype())
                        .append("</streamtype>")
                        .append("\n")
                        .append("<cameraid>")
                        .append(stream.getCameraid())
                        .append("</cameraid>")
                        .append("\n")
                        .append("<playindex>")
                        .append(stream.getPlayindex())
                        .append("</playindex>")
                        .append("\n")
                        .append("</stream>")
                        .append("\n")
                        .append("</streamset>")
                        .append("\n");
            }
        }
        stringBuffer.append("</request>");

        return stringBuffer.toString();
    }
    /**
     * Holds the single key playtaskid, written by parseHistoryXml and read by
     * setHistoryDataXmlBody, so a data request uses the id from the latest parsed reply that had
     * one. Before any such reply, get returns null and the body carries the text null.
     */
    private Map<String,Integer> playtaskidMap = new HashMap<>();
    /**
     * 组装请求历史流数据的xml字符串，播放任务号playtaskid取自最近解析的历史响应
     * @param historyRequest
     * @return
     */
    public String setHistoryDataXmlBody(HistoryRequest historyRequest) {
        // The data body sends type and playtaskid plus a bare stream element without devip or a
        // streamset wrapper. Begin and end times are not sent.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer
                .append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("\n")
                .append("<request>")
                .append("\n")
                .append("<type>")
                .append(historyRequest.getType())
                .append("</type>")
                .append("\n")
                .append("<playtaskid>")
                .append(playtaskidMap.get("playtaskid"))
                .append("</playtaskid>")
                .append("\n");
        HistoryStreamSet historyStreamSet = historyRequest
                .getHistoryStreamSet();
        if (null != historyStreamSet) {
            stream stream = historyStreamSet
                    .getStream();
            if (null != stream) {
                stringBuffer
                        .append("<stream>")
                        .append("\n")
                        .append("<devid>")
                        .append(stream.getDevid())
                        .append("</devid>")
                        .append("\n")
                        .append("<channelid>")
                        .append(stream.getChannelid())
                        .append("</channelid>")
                        .append("\n")
                        .append("<mediatype>")
                        .append(stream.getMediatype())
                        .append("</mediatype>")
                        .append("\n")
                        .append("<streamtype>")
                        .append(stream.getStreamtype())
                        .append("</streamtype>")
                        .append("\n")
                        .append("<cameraid>")
                        .append(stream.getCameraid())
                        .append("</cameraid>")
                        .append("\n")
                        .append("<playindex>")
                        .append(stream.getPlayindex())
                        .append("</playindex>")
                        .append("\n")
                        .append("</stream>")
                        .append("\n");
            }
        }
        stringBuffer.append("</request>");

        return stringBuffer.toString();
    }

    /**
     * Parses a history reply in the same way as parseRealTimeXml, also reading the describe
     * attribute and recording playtaskid as a side effect. Tags after a stream tag fill a stream
     * object, which is attached on each such tag. A stream tag with no children is never attached,
     * and a later stream tag replaces the earlier one.
     */
    public HistoryResponse parseHistoryXml(String xml) {
        HistoryResponse response = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            stream stream = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equalsIgnoreCase("response")) {
                            response = new HistoryResponse();
                            response.setStatus(parser.getAttributeValue("","status"));
                            response.setDescribe(parser.getAttributeValue("", "describe"));
                        } else if (response != null) {
                            if (name.equalsIgnoreCase("type")) {
                                response.setType(Integer.parseInt(parser.nextText()));
                            } else if (name.equalsIgnoreCase("playtaskid")) {
                                response.setPlaytaskid(Integer.parseInt(parser.nextText()));
                                // Overwrites any earlier task id, so only the latest reply's value
                                // is kept for data requests.
                                playtaskidMap.put("playtaskid",response.getPlaytaskid());
                            } else if (name.equalsIgnoreCase("stream")) {
                                stream = new stream();
                            } else if (stream != null){
                                if (name.equalsIgnoreCase("devid")) {
                                    stream.setDevid(Integer.parseInt(parser.nextText()));
                                } else if (name.equalsIgnoreCase("devip")) {
                                    stream.setDevip(parser.nextText());
                                } else if (name.equalsIgnoreCase("channelid")) {
                                    stream.setChannelid(Integer.parseInt(parser.nextText()));
                                } else if (name.equalsIgnoreCase("streamtype")) {
                                    stream.setStreamtype(Integer.parseInt(parser.nextText()));
                                } else if (name.equalsIgnoreCase("cameraid")) {
                                    stream.setCameraid(Integer.parseInt(parser.nextText()));
                                } else if (name.equalsIgnoreCase("playindex")) {
                                    stream.setPlayindex(Integer.parseInt(parser.nextText()));
                                } else if (name.equalsIgnoreCase("streamInfo")) {
                                    streaminfo streaminfo = new streaminfo();
                                    streaminfo.setVideowidth(Integer.parseInt(parser.getAttributeValue("",
                                            "videowidth")));
                                    streaminfo.setFramerate(Integer.parseInt(parser.getAttributeValue("",
                                            "framerate")));
                                    streaminfo.setCoderate(Integer.parseInt(parser.getAttributeValue("",
                                            "coderate")));
                                    streaminfo.setAudiochannelcount(Integer.parseInt(parser.getAttributeValue("",
                                            "audiochannelcount")));
                                    streaminfo.setAudiosamplepersec(Integer.parseInt(parser.getAttributeValue("",
                                            "audiosamplepersec")));
                                    streaminfo.setAudiobitspersec(Integer.parseInt(parser.getAttributeValue("",
                                            "audiobitspersec")));
                                    streaminfo.setVideoheight(Integer.parseInt(parser.getAttributeValue("",
                                            "videoheight")));
                                    streaminfo.setAudiobitPersample(Integer.parseInt(parser.getAttributeValue("",
                                            "audiobitPersample")));
                                    stream.setStreaminfo(streaminfo);
                                }
                                response.setStream(stream);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equalsIgnoreCase("response")) {
                        }
                        break;

                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 发送命令-关闭视频实时流、关闭视频历史流
     *
     * @param socket
     *            socket需要和服务器端建立连接
     * @param cameraInfo
     *            cameraInfo指定摄像头信息
     * @param type
     *            命令类型
     */
    public void closeMediaCmdRequest(Socket socket, CameraInfo cameraInfo,
                                     int type) {
        // Reuses the real-time XML body. Only type, channel, device id, device user ip and stream
        // type 0 are set, so camera id, task id and gateway code carry whatever a new request
        // object holds. Non-numeric ids throw before anything is sent.
        request request = new request();
        request.setType(type);
        request.setChannelid(Integer.parseInt(cameraInfo.getChannelno()));
        request.setDevid(Integer.parseInt(cameraInfo.getDeviceid()));
        request.setDevip(cameraInfo.getDeviceuserip());
        request.setStreamtype(0);
        String realTimeXmlBody = setRealTimeXmlBody(request);
        MsgHead msgHead = new MsgHead(type, realTimeXmlBody.getBytes().length,
                realTimeXmlBody);
        sendMessage(socket, msgHead,"");
    }

    /**
     * 将接收到的媒体流数据通知监听器
     */
    private List<MediaBufferDataListener> mediaBufferDataListeners = new ArrayList<MediaBufferDataListener>();
    /**
     * indexOf compares with equals, so a listener equal to one already registered is not added a
     * second time.
     */
    public void addMediaBufferListener(MediaBufferDataListener mediaBufferDataListener) {
        if (mediaBufferDataListeners.indexOf(mediaBufferDataListener) == -1) {
            mediaBufferDataListeners.add(mediaBufferDataListener);
        }
    }

    /**
     * Removing a listener that was never registered does nothing.
     */
    public void removeMediaBufferListener(MediaBufferDataListener mediaBufferDataListener) {
        if (mediaBufferDataListeners.indexOf(mediaBufferDataListener) != -1) {
            mediaBufferDataListeners.remove(mediaBufferDataListener);
        }
    }

    public void notifyMediaBufferListener(byte[] buffer, int length) {
        Log.d("DataProcess","mediaBufferDataListeners size:"+mediaBufferDataListeners.size());
        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without a ConcurrentModificationException. Such changes apply from the next
        // notification.
        List<MediaBufferDataListener> listeners = new ArrayList<MediaBufferDataListener>(mediaBufferDataListeners);
        for (MediaBufferDataListener mediaListener : listeners) {
            mediaListener.OnMediaBufferData(buffer, length);
        }
    }

    /**
     * Notified when the peer closes a media stream, with the whichsocket label the caller passed
     * to receiveMediaData.
     */
    private List<OnSocketErrorListener> socketErrorListeners = new ArrayList<OnSocketErrorListener>();
    public void addSocketErrorListener(OnSocketErrorListener listener) {
        if (socketErrorListeners.indexOf(listener) == -1) {
            socketErrorListeners.add(listener);
        }
    }

    public void removeSocketErrorListener(OnSocketErrorListener listener) {
        if (socketErrorListeners.indexOf(listener) != -1) {
            socketErrorListeners.remove(listener);
        }
    }

    public void notifySocketErrorListener(String whichsocket,String message, Exception e) {
        // Same copy-then-iterate rule as the media listeners.
        List<OnSocketErrorListener> listeners = new ArrayList<OnSocketErrorListener>(socketErrorListeners);
        for (OnSocketErrorListener listener : listeners) {
            listener.OnSocketError(whichsocket,message, e);
        }
    }

    /**
     * Notified on every status-4 path: send failures, reply read failures and media read failures.
     */
    private List<OnErrorResetListener> errorResetListeners = new ArrayList<OnErrorResetListener>();
    public void addErrorResetListener(OnErrorResetListener listener) {
        if (errorResetListeners.indexOf(listener) == -1) {
            errorResetListeners.add(listener);
        }
    }

    public void removeErrorResetListener(OnErrorResetListener listener) {
        if (errorResetListeners.indexOf(listener) != -1) {
            errorResetListeners.remove(listener);
        }
    }

    public void notifyErrorResetListener() {
        // Copied first so listeners may unregister themselves inside onErrorReset.
        List<OnErrorResetListener> listeners = new ArrayList<OnErrorResetListener>(errorResetListeners);
        for (OnErrorResetListener listener : listeners) {
            listener.onErrorReset();
        }
    }
}
