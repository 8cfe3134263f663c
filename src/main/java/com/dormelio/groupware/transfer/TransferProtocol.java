package com.dormelio.groupware.transfer;

import com.dormelio.jinx.JinxProtocolAdapter;

/**
 * The transfer protocol on the "transfer." channels. Bits 0x60 of a command pick its handler:
 * 0 the transfer library (file data, save prompts), 0x20 the file index distribution.
 */
public class TransferProtocol extends JinxProtocolAdapter
{
	/** A block of a file's data: uid, offset, bytes */
	public static final byte DATA = 0x01;
	/** Prompt the participants to save a file: uid */
	public static final byte PROMPT = 0x02;
	/** A file added to the index: uid, name, size, prompt to save when loaded */
	public static final byte OFFER = 0x21;
	/** Ask the others for their files, sent when joining */
	public static final byte INDEX = 0x22;

	@Override
	public String commandToString(byte cmd)
	{
		switch (cmd)
		{
			case DATA:
				return "DATA";
			case PROMPT:
				return "PROMPT";
			case OFFER:
				return "OFFER";
			case INDEX:
				return "INDEX";
			default:
				return super.commandToString(cmd);
		}
	}
}
