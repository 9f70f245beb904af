/* placeholder until the decoder stand-in is written */
int decoder_placeholder;
