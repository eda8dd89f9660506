// The audio of one track: an Ogg Vorbis file decoded with libvorbisfile into the format the Java
// audio loop plays, 44.1 kHz interleaved stereo signed 16-bit.
#pragma once

#include <vorbis/vorbisfile.h>

#include <cstdint>
#include <string>
#include <vector>

namespace orcas {

constexpr int kOutputRate = 44100;

class Decoder {
public:
    Decoder() = default;
    ~Decoder();
    Decoder(const Decoder&) = delete;
    Decoder& operator=(const Decoder&) = delete;

    // Takes the whole file; false when it is not Ogg Vorbis.
    bool open(std::string data);
    // Writes up to `frames` stereo frames; 0 at the end of the track.
    int read(int16_t* out, int frames);
    void seek(double seconds);
    double seconds();

private:
    static size_t read_data(void* ptr, size_t size, size_t count, void* self);
    static int seek_data(void* self, ogg_int64_t offset, int whence);
    static long tell_data(void* self);
    // Appends decoded source frames to pending_; false at the end of the file.
    bool decode_more();

    std::string data_;
    size_t pos_ = 0;
    OggVorbis_File file_;
    bool open_ = false;
    int rate_ = 0;
    // Source frames not yet resampled (interleaved left/right) and the position of the next
    // output frame among them, in source frames.
    std::vector<float> pending_;
    double phase_ = 0;
    bool end_ = false;
};

}  // namespace orcas
