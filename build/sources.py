#!/usr/bin/env python3
"""Lays out the sources of the build as links: every file of src/main/java and stubs/ but those named
in not-yet-built.txt (one path a line, from the project root) and those git does not track yet. A file named in $BUILD_INCLUDE (a file
with the same format) is built although the list still names it.
$BUILD_TESTS, when set, keeps only the tests whose path holds one of its words; else the tracked tests.
usage: sources.py <root> <out-dir>          mirror the sources into out-dir, the tests into out-dir-test
       sources.py <root> <out-dir> <gen>    drop from gen what out-dir-committed holds already"""
import os, shutil, subprocess, sys

root, out = sys.argv[1], sys.argv[2]


def names(path):
    if not path or not os.path.isfile(path):
        return set()
    return {l.strip() for l in open(path, encoding='utf-8') if l.strip() and not l.startswith('#')}


def walk(top):
    for dp, _, fs in os.walk(top):
        for f in fs:
            if f.endswith(('.kt', '.java')):
                yield os.path.relpath(os.path.join(dp, f), top)


if len(sys.argv) > 3:
    for rel in walk(sys.argv[3]):
        if os.path.exists(os.path.join(out + '-committed', rel)):
            os.remove(os.path.join(sys.argv[3], rel))
            print('dropped generated copy of committed', rel)
    sys.exit(0)

left_out = names(os.path.join(root, 'not-yet-built.txt')) - names(os.environ.get('BUILD_INCLUDE'))
# a file that git does not track yet is work in progress: built only when $BUILD_INCLUDE names it
tracked = set(subprocess.run(['git', 'ls-files'], cwd=root, capture_output=True, text=True).stdout.split())
shutil.rmtree(out, ignore_errors=True)
shutil.rmtree(out + '-committed', ignore_errors=True)
count = 0
for top in ('src/main/java', 'stubs'):
    for rel in walk(os.path.join(root, top)):
        path = os.path.join(top, rel)
        if path in left_out or (tracked and path not in tracked and path not in names(os.environ.get('BUILD_INCLUDE'))):
            continue
        # a committed processor output (Room's *_Impl) stays out of kapt's view, or kapt writes it again
        dst = os.path.join(out + '-committed' if rel.endswith('_Impl.java') else out, rel)
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        os.symlink(os.path.abspath(os.path.join(root, top, rel)), dst)
        count += 1
tests = os.path.join(root, 'src/test/kotlin')
only = os.environ.get('BUILD_TESTS', '').split()
shutil.rmtree(out + '-test', ignore_errors=True)
for rel in walk(tests):
    if (only and not any(w in rel for w in only)) or (not only and tracked
                                                       and 'src/test/kotlin/' + rel not in tracked):
        continue
    dst = os.path.join(out + '-test', rel)
    os.makedirs(os.path.dirname(dst), exist_ok=True)
    os.symlink(os.path.join(tests, rel), dst)
print(f'{count} source files in the build, {len(left_out)} left out')
