/*
 * Records mono 16-bit PCM at 44100 Hz from the microphone and saves it as a WAV file. The
 * AudioRecord is built once in the constructor. run starts it, collects every read buffer in
 * memory while isRecording is true, and after the loop writes a 44-byte WAV header followed by the
 * samples. run blocks its thread until stopRecording, called from another thread, clears the flag.
 */
package com.elmetec.student.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AudioUtil {
    private static final String TAG = "RecorderThread";
    /**
     * Declared volatile so that a change made by stopRecording on another thread is seen by the
     * loop in run.
     */
    private volatile boolean isRecording;
    private int channelConfiguration = AudioFormat.CHANNEL_IN_MONO; // 设置单声道声道
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT; // 音频数据格式:PCM 16位每个样本。保证设备支持。
    private int sampleRate = 44100;
    /**
     * Smallest buffer AudioRecord accepts for these settings; it is also the size of each read.
     */
    private int bufferSizeInBytes;
    private AudioRecord audioRecord;
    private Context context;

    public AudioUtil(Context context) {
        this.context = context;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRate, channelConfiguration, audioEncoding);
        audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC, sampleRate, channelConfiguration, audioEncoding, bufferSizeInBytes);
    }

    public AudioRecord getAudioRecord() {
        return audioRecord;
    }

    public void startRecording() {
        try {
            audioRecord.startRecording();
            isRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        try {
            audioRecord.stop();
            // The flag is cleared only when stop returns normally, so a failed stop leaves run
            // looping.
            isRecording = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 录音并把PCM编码的音频数据加上WAV文件头保存到文件，否则安卓系统无法播放
     */
    public void run(String filePath) {
        File file = new File(filePath);
        ByteArrayOutputStream baos = null;
        OutputStream os = null;

        try {
            baos = new ByteArrayOutputStream();
            // If starting fails, the exception is swallowed and the flag stays false, so the loop
            // is skipped and a header with a zero data length is written.
            startRecording();
            byte[] buffer = new byte[bufferSizeInBytes];
            // All audio is held in memory until the end; 44100 samples of 2 bytes each is 88200
            // bytes per second of recording.
            while (isRecording) {
                int bufferReadResult = audioRecord.read(buffer, 0, bufferSizeInBytes);
                // read returns a negative error code on failure, and such results are skipped
                // rather than written.
                if (bufferReadResult > 0) {
                    baos.write(buffer, 0, bufferReadResult);
                }
            }

            byte[] pcmBuffer = baos.toByteArray();
            os = new FileOutputStream(file);
            // The header needs the final data length, which is why it is written only after
            // recording ends.
            os.write(getWavHeader(pcmBuffer.length));
            os.write(pcmBuffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 需要把PCM编码的的音频文件加上WAV文件头的标识，否则安卓系统无法播放
     */
    public byte[] getWavHeader(long totalAudioLen) {
        //Channel.Number 表示的是信号通道数，它反映声音的声道数目，其值为1 或2，1 表示单声道，2 表示立体声。
        int mChannels = 1;

        // The RIFF chunk size counts everything after its own 8 bytes: the 36 remaining header
        // bytes plus the data, so one second of audio, 88200 bytes, gives 88236.
        long totalDataLen = totalAudioLen + 36;
        long longSampleRate = sampleRate;
        // For 44100 Hz, mono and 16 bits this is 44100 * 2 * 1 = 88200 bytes per second; mChannels
        // must match the mono channel setting of the recorder.
        long byteRate = sampleRate * 2 * mChannels; // Data.Rate 表示的是数据传输速率，其值=Sample.Rate*Channel.Number*Sample.Size.In.Bit/8。
        // Each multi-byte field is written little-endian by masking and shifting, keeping only the
        // low 4 bytes of each length.
        byte[] wavHeader = new byte[]{
                'R', 'I', 'F', 'F', // "RIFF" 4 字节
                (byte) (totalDataLen & 0xff), (byte) ((totalDataLen >> 8) & 0xff), (byte) ((totalDataLen >> 16) & 0xff), (byte) ((totalDataLen >> 24) & 0xff), // len:Chunk.Size 4字节
                'W', 'A', 'V', 'E', // "WAVE" 4 字节
                'f', 'm', 't', (byte) 0x20, // "fmt" 4字节

                // 上边4个字节加上下面的 4 个字节(Sub.Chunk.Size)加上后面的 16 个字节就组成了 WAV fmt Chunk
                16, 0, 0, 0, // Sub.Chunk.Size 4 字节
                1, 0, // AudioFormat 2 字节。表示编码方式，一般为线性编码，值为1。非1 表示有压缩的编码方式。
                (byte) mChannels, 0, // Num.Of.Channels 2字节。可以表示反映声音的声道数目，其值为1 或2，1 表示单声道，2 表示立体声。
                (byte) (longSampleRate & 0xff), (byte) ((longSampleRate >> 8) & 0xff), (byte) ((longSampleRate >> 16) & 0xff), (byte) ((longSampleRate >> 24) & 0xff), // Sample.Rate 4字节。表示采样率大小。
                (byte) (byteRate & 0xff), (byte) ((byteRate >> 8) & 0xff), (byte) ((byteRate >> 16) & 0xff), (byte) ((byteRate >> 24) & 0xff), // Byte.rate 4字节。其值=Sample.Rate*Num.of.Channels*Sample.Size.In.Bit/8
                (byte) 2, 0, // Block.Align 2字节。其值=Num.of.Channels*Bits.Per.Sample/8
                16, 0, // Bits.Per.Sample 2字节。就是每个采样点的采样大小，常用的8Bit，16Bit

                'd', 'a', 't', 'a', // "data" 4字节
                (byte) (totalAudioLen & 0xff), (byte) ((totalAudioLen >> 8) & 0xff), (byte) ((totalAudioLen >> 16) & 0xff), (byte) ((totalAudioLen >> 24) & 0xff), // len:data.size () 4字节
        };
        return wavHeader;
    }
}
