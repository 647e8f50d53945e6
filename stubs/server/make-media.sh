#!/bin/sh
# Stands in for the app's backend: makes the sample audio (espeak-ng + sox) and images named in
# data/content.json, and the cartoon video (ffmpeg). Run from the project root: sh stubs/server/make-media.sh
set -e
d=stubs/server/data
mkdir -p $d/audio $d/img $d/video
python3 - "$d" <<'PY' | while IFS='	' read -r voice file text; do
import json, sys
d = sys.argv[1]
c = json.load(open(d + '/content.json', encoding='utf-8'))
seen = set()
for b in c['books']:
    voice = 'cmn' if b['type'] == 2 else 'en-us'
    for u in b['units']:
        for k in ('chars', 'words', 'paragraph', 'questions', 'sections', 'dialogs'):
            for it in u.get(k, []):
                if it['audio'] not in seen:
                    seen.add(it['audio'])
                    print(voice, it['audio'], it.get('text') or it.get('answer'), sep='\t')
PY
  espeak-ng -v "$voice" -s 140 -w /tmp/stub-media.wav "$text"
  sox /tmp/stub-media.wav -r 8000 -c 1 -e u-law "$d/audio/$file"
done
rm -f /tmp/stub-media.wav
# a plain PNG of one colour: png FILE RRGGBB WIDTH HEIGHT
png() {
  python3 - "$@" <<'PY'
import struct, sys, zlib
f, rgb, w, h = sys.argv[1], bytes.fromhex(sys.argv[2]), int(sys.argv[3]), int(sys.argv[4])
def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
raw = b''.join(b'\0' + rgb * w for _ in range(h))
open(f, 'wb').write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                    + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))
PY
}
png $d/img/cover_cn.png E57373 120 160
png $d/img/cover_en.png 64B5F6 120 160
png $d/img/banner1.png FFB74D 320 120
png $d/img/banner2.png 81C784 320 120
png $d/img/weekly.png BA68C8 96 96
png $d/img/word.png FFF176 96 96
# the cartoon every unit's walkman video tab plays: 2 s of a plain colour and a tone (ffmpeg)
ffmpeg -v error -y -f lavfi -i "color=c=0x4DB6AC:s=160x120:d=2:r=5" -f lavfi -i "sine=frequency=440:duration=2:sample_rate=8000" \
  -c:v mpeg4 -q:v 31 -c:a aac -b:a 16k -ac 1 -shortest $d/video/cartoon.mp4
