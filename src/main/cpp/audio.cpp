#include "audio.h"

#include <algorithm>
#include <cmath>
#include <cstdio>
#include <cstring>

namespace orcas {

Decoder::~Decoder() {
    if (open_) ov_clear(&file_);
}

size_t Decoder::read_data(void* ptr, size_t size, size_t count, void* self) {
    Decoder* d = static_cast<Decoder*>(self);
    size_t n = std::min(size * count, d->data_.size() - d->pos_);
    std::memcpy(ptr, d->data_.data() + d->pos_, n);
    d->pos_ += n;
    return size == 0 ? 0 : n / size;
}

int Decoder::seek_data(void* self, ogg_int64_t offset, int whence) {
    Decoder* d = static_cast<Decoder*>(self);
    ogg_int64_t base = whence == SEEK_SET ? 0 : whence == SEEK_CUR ? d->pos_ : d->data_.size();
    if (base + offset < 0 || base + offset > static_cast<ogg_int64_t>(d->data_.size())) return -1;
    d->pos_ = static_cast<size_t>(base + offset);
    return 0;
}

long Decoder::tell_data(void* self) {
    return static_cast<long>(static_cast<Decoder*>(self)->pos_);
}

bool Decoder::open(std::string data) {
    data_ = std::move(data);
    ov_callbacks callbacks = {read_data, seek_data, nullptr, tell_data};
    open_ = ov_open_callbacks(this, &file_, nullptr, 0, callbacks) == 0;
    if (open_) rate_ = static_cast<int>(ov_info(&file_, -1)->rate);
    return open_;
}

double Decoder::seconds() {
    return open_ ? ov_time_total(&file_, -1) : 0;
}

void Decoder::seek(double seconds) {
    if (!open_) return;
    ov_pcm_seek(&file_, static_cast<ogg_int64_t>(std::max(0.0, seconds) * rate_));
    pending_.clear();
    phase_ = 0;
    end_ = false;
}

bool Decoder::decode_more() {
    float** pcm = nullptr;
    int section = 0;
    long n;
    do {
        n = ov_read_float(&file_, &pcm, 4096, &section);
    } while (n == OV_HOLE);
    if (n <= 0) return false;
    int channels = ov_info(&file_, -1)->channels;
    for (long i = 0; i < n; ++i) {
        pending_.push_back(pcm[0][i]);
        pending_.push_back(pcm[channels > 1 ? 1 : 0][i]);  // mono plays on both sides
    }
    return true;
}

int Decoder::read(int16_t* out, int frames) {
    if (!open_) return 0;
    // Linear interpolation between neighbouring source frames, stepping by source rate / 44.1 kHz.
    const double step = static_cast<double>(rate_) / kOutputRate;
    int written = 0;
    while (written < frames) {
        size_t index = static_cast<size_t>(phase_);
        if ((index + 1) * 2 >= pending_.size()) {
            if (!end_ && decode_more()) continue;
            end_ = true;
            if (index * 2 >= pending_.size()) break;  // the last frame has been played
        }
        double t = phase_ - index;
        for (int c = 0; c < 2; ++c) {
            float a = pending_[index * 2 + c];
            float b = (index + 1) * 2 < pending_.size() ? pending_[(index + 1) * 2 + c] : a;
            float v = static_cast<float>(a + (b - a) * t);
            out[written * 2 + c] = static_cast<int16_t>(std::lround(std::clamp(v, -1.0f, 1.0f) * 32767.0f));
        }
        ++written;
        phase_ += step;
    }
    size_t consumed = std::min(static_cast<size_t>(phase_), pending_.size() / 2);
    pending_.erase(pending_.begin(), pending_.begin() + consumed * 2);
    phase_ -= consumed;
    return written;
}

}  // namespace orcas
