/*
 * Wraps one connected socket as a line-based text channel. The run loop reads lines and forwards
 * each to the handler as message 0, while sendLine writes CRLF-terminated lines. A read or write
 * error, an empty line or the end of the stream reports message 12 with the peer address and
 * closes the connection. close clears the running flag and releases the socket and streams without
 * waiting for the thread.
 */
package com.cylato.ludo;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class SocketThread extends Thread {
	private BufferedReader reader;
	private OutputStreamWriter writer;
	private Socket socket;
	private Handler handler;
	private String remoteAddress;
	private boolean running;
	
	public SocketThread(Socket socket, Handler handler)
	{
		this.handler = handler;
		this.socket = socket;
		
		// Captured here so that getRemoteAddress still answers after close has nulled the socket.
		if (this.socket != null)
			this.remoteAddress = this.socket.getInetAddress().getHostAddress();
		
		this.running = true;
		
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
			OutputStreamWriter writer = new OutputStreamWriter(this.socket.getOutputStream());
			
			this.reader = reader;
			this.writer = writer;
		} catch (IOException e) {
			e.getMessage();
			
			this.handler.obtainMessage(12, this.socket.getInetAddress().getHostAddress()).sendToTarget();
			this.close();
		}
	}
	
	public void close()
	{
		this.running = false;
		
		try { 
			if (this.socket != null)
			{
				this.socket.close();
				this.socket = null;
			}
			
			if (this.reader != null) this.reader.close();
			if (this.writer != null) this.writer.close();
		} catch (IOException e) {
		}
	}
	
	public void sendLine(String message)
	{
		try {
			if (this.writer != null)
			{
				this.writer.write(message + "\r\n");
				this.writer.flush();
			}
		} catch (IOException e) {
			e.getMessage();
			
			if (this.handler != null && this.socket != null && this.socket.getInetAddress() != null)
				this.handler.obtainMessage(12, this.socket.getInetAddress().getHostAddress()).sendToTarget();
			
			this.close();
		}
	}
	
	public String getRemoteAddress()
	{
		return this.remoteAddress;
	}
	
	@Override
	public void run()
	{
		while (this.running)
		{
			try {
				String msg = this.reader.readLine();
				
				// An empty line is handled like a closed stream, so a message sent over this
				// channel must never be empty.
				if (this.socket.getInetAddress().getHostAddress() == null ||
					this.socket.getInetAddress().getHostAddress().isEmpty() ||
					msg == null || msg.isEmpty())
				{
					this.handler.obtainMessage(12, this.socket.getInetAddress().getHostAddress()).sendToTarget();
					this.close();
					break;
				}
				
				this.handler.obtainMessage(0, msg).sendToTarget();
			} catch (IOException e) {
				// After a deliberate close, running is already false, so the resulting exception
				// ends the loop without reporting a disconnect.
				if (this.running)
				{
					e.getMessage();
					
					this.handler.obtainMessage(12, this.socket.getInetAddress().getHostAddress()).sendToTarget();
					this.close();
				}
				
				break;
			}
		}
	}
}
